/*
 * Runs the app's main screen: a tabbed ViewPager, a navigation drawer, a search action and a
 * sliding-up player panel, tied to a bound MusicService and a bound dnService. Most coordination
 * goes through named events on the Globals event bus: listen() registers handlers for player,
 * search and download events, and myCallback posts them, so fragments and services reach this
 * activity without holding it. The player panel syncs with the service through checkPlayerState,
 * called by whichever of the service binding and the first layout pass finishes last. Interstitial
 * ads gate some actions through showInter, which runs a given callback either at once or when the
 * ad closes.
 */
package app.BraroTro;

import All_Events.Event;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.LocalMusicAdapter;
import IxbeNex.SectionsPagerAdapter;

import MyClasses.Globals;
import MyClasses.PlayerState;
import MyClasses.Song;
import MyClasses.VisualizerView;
import MyClasses.songData;

import MyUtils.AsyncResponse;
import MyUtils.BlureAsyncTask;
import MyUtils.UPref;
import MyUtils.Uscreen;
import MyUtils.Utime;

import TheConfig.Config;
import TheConfig.rateUsClass;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends MyBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final int MULTIPLE_PERMISSIONS = 10;
    NavigationView navigationView;
    ViewPager mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Static handle to the live activity, set first thing in onCreate and cleared in onDestroy, so
     * it is null whenever no MainActivity exists.
     */
    public static MainActivity main;

    private MusicService musicService;
    /**
     * Holds one song selection that arrived before MusicService was bound; a newer early selection
     * replaces an older one, and musicConnection replays it once binding completes.
     */
    private songData pendingSong;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or
     * doUnbindMusicService; the unbind guard depends on it, so unbindService is never called for a
     * connection that is not bound.
     */
    private boolean musicBound = false;
    RelativeLayout headerPlayer;
    android.support.constraint.ConstraintLayout diskHolder;
    DbHelper dbHelper;
    RecyclerView recycler;
    DrawerLayout rootView;


    SeekBar progressBar, progressBar2;
    TextView progressText, durationText, title, artist, title2;
    ImageView cover, bg, bg_blured;
    ImageView playinglistBtn;

    private dnService downloadService;
    private boolean downloadBound = false;
    /**
     * Callback to run once the interstitial now on screen is closed; showInter sets it just before
     * showing, and onAdClosed runs it once and clears it.
     */
    EventHandler adsClosedCallback;

    void initIntersitial() {
        // A stored ad unit id shorter than 5 characters, which includes an empty preference, is
        // treated as not set, and the id from resources is used instead.
        String adId = new UPref("interstitial").getStringValue(this);
        if (adId.length() < 5)
            adId = getString(R.string.inter_ad_unit);
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(adId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Runs the deferred action that showInter attached, such as opening settings, then
                // clears it so a later close cannot run it a second time.
                if (adsClosedCallback != null)
                    adsClosedCallback.callback(null);
                adsClosedCallback = null;
            }
        });

        // Starts the first load right away so an ad may be ready by the time showInter first
        // reaches its show branch.
        loadInter();
    }

    void loadInter() {
        // Only a stored consent value of exactly 1 gives a plain request; any other value,
        // including a missing preference, adds the "npa" network extra, which AdMob reads as a
        // request for non-personalized ads.
        if (new UPref("consent").getIntValue(this) != 1)
            mInterstitialAd.loadAd(new AdRequest.Builder().
                    addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundel())
                    .build());
        else
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Builds the AdMob extras bundle with "npa" set to "1"; loadInter attaches it whenever consent
     * is not 1.
     */
    public Bundle getNonPersonalizedAdsBundel() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            musicService = binder.getService();
            musicBound = true;
            // The service can connect before or after the layout's first pass; the player is only
            // synced here if the layout side has already set layoutLoaded, otherwise the post in
            // setupSlidingPanel does it.
            if (layoutLoaded)
                checkPlayerState();
            // A song picked before the binding completed (the "song" extra in onCreate) plays now.
            if (pendingSong != null) {
                // Re-posting through the event bus sends the saved song back into the
                // songSelectedToPlay handler, which now finds musicService set and plays or
                // toggles it.
                Globals.getGlobalEvent().myCallback(pendingSong, Globals.songSelectedToPlay);
                pendingSong = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
            musicService = null;
        }
    };
    /**
     * Mirrors musicConnection for dnService: it keeps the bound instance in downloadService and
     * the downloadBound flag that doUnbindDownloadService checks.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dnService.DownloadBinder binder = (dnService.DownloadBinder) service;
            downloadService = binder.getService();
            downloadBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBound = false;
            downloadService = null;
        }
    };


    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onStop() {
        // The database helper is torn down on every stop, not just on destroy, so code that runs
        // after a stop gets it again through DbHelper.getInstance instead of trusting the dbHelper
        // field.
        DbHelper.destroy();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the static handle first keeps other code from reaching this dying activity
        // through MainActivity.main.
        main = null;

        // Removes any queued progress or loading ticks before the handlers are nulled, so no
        // runnable touches views after destroy.
        if (progressHandler != null)
            progressHandler.removeCallbacksAndMessages(null);
        if (mSectionsPagerAdapter != null) {
            // The pager adapter holds a context; clearing it stops the adapter from keeping the
            // destroyed activity reachable.
            mSectionsPagerAdapter.context = null;
            mSectionsPagerAdapter = null;
        }

        doUnbindMusicService();
        doUnbindDownloadService();

        LocalMusicAdapter.finish();

        DbHelper.destroy();
        Globals.destroy();
        playing = false;
        preparing = false;
        // After these fields are nulled, any late player event that reaches runProgress or
        // stopProgress throws inside their try blocks and is swallowed instead of crashing.
        progressRunnable = null;
        loadingAnimation = null;
        progressHandler = null;
        loadingAnimationHandler = null;
    }


    void runProgress() {
        // The try is needed because onDestroy nulls progressHandler and
        // progressRunnable. A late player event after that would otherwise throw here.
        try {
            // The first tick fires after mSampleDurationTime (3 ms), so the text and seek bars
            // refresh almost at once; progressRunnable then reschedules itself every 1000 ms.
            progressHandler.postDelayed(progressRunnable, mSampleDurationTime);
        } catch (Exception e) {

        }

    }

    /**
     * Clears every pending message on progressHandler, which stops the self-rescheduling
     * progressRunnable; the try absorbs the null handler left after onDestroy.
     */
    void stopProgress() {
        try {
            progressHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {


        }
    }

    public void doBindMusicService() {
        // startService before bindService keeps MusicService running after this activity unbinds
        // in onDestroy, so playback can outlive the screen; BIND_AUTO_CREATE creates it if it is
        // not running yet.
        Intent playIntent = new Intent(this, MusicService.class);
        startService(playIntent);
        bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
    }

    public void doBindDownloadService() {
        // Same start-then-bind pattern as the music service, so downloads queued in dnService are
        // not tied to the activity's lifetime.
        Intent playIntent = new Intent(this, dnService.class);
        startService(playIntent);
        bindService(playIntent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    void doUnbindMusicService() {
        // unbindService throws for a connection that is not bound, so the flag is checked and then
        // cleared.
        if (musicBound) {
            unbindService(musicConnection);
            musicBound = false;
        }
    }

    void doUnbindDownloadService() {
        if (downloadBound) {
            unbindService(downloadConnection);
            downloadBound = false;
        }
    }

    void checkPermissions() {
        SplachScreenActivity.checkPermissions(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding starts before the layout is inflated; the binding result arrives later on the
        // main thread, which is why pendingSong and layoutLoaded exist to sort out whichever side
        // finishes first.
        main = MainActivity.this;
        doBindDownloadService();
        doBindMusicService();
        Globals.init();
        initIntersitial();


        // Other code asks for an interstitial by posting requestInterstitial; the handler casts
        // event.obj to EventHandler, so a non-null object of any other type would throw a
        // ClassCastException here.
        listen(Globals.requestInterstitial, new EventHandler() {
            @Override
            public void callback(Event event) {
                EventHandler callback = null;
                // event.obj is optional. When present, it must be the EventHandler to run after
                // the ad gate.
                if (event.obj != null)
                    callback = (EventHandler) event.obj;
                // Passing false lets the request counter in showInter decide whether an ad is
                // actually shown.
                showInter(false, callback);
            }
        });

        listen(Globals.sendAnalyticsEvent, new EventHandler() {
            @Override
            public void callback(Event event) {
                // The event payload is expected to be the action string; it is sent as an
                // analytics event under the fixed category "Action".
                String action = (String) event.obj;

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction(action)
                        .build());
            }
        });

        listen("msConectedAndLayoutLoaded", new EventHandler() {
            @Override
            public void callback(Event event) {
            }
        });


        checkPermissions();
        dbHelper = DbHelper.getInstance(MainActivity.this);
        setTitle("MainActivity");
        setContentView(R.layout.activity_main);
        bg = findViewById(R.id.bg);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(MainActivity.this);
        start();


        // Registered before the "song" intent extra is handled below, so the selection posted for
        // that extra is received here.
        listen(Globals.songSelectedToPlay, new EventHandler() {
            @Override
            public void callback(Event event) {
                songData sd = (songData) event.obj;
                Song song = sd.song;
                // While the service is still binding, the selection is parked in pendingSong and
                // replayed by musicConnection, so a song picked this early is not lost.
                if (musicService == null) {
                    pendingSong = sd;
                    return;
                }

                // Songs are matched by SongId, so a different Song object with the same id still
                // counts as the current song and toggles play or pause instead of restarting.
                if (Globals.currentSong != null
                        && Globals.currentSong.SongId == song.SongId) {
                    //same song so we pause/play

                    if (Globals.playerState == PlayerState.playing) {
                        // Only playing and paused are toggled; in any other state (preparing,
                        // complete, idle) tapping the current song again does nothing.
                        musicService.pause();
                    } else if (Globals.playerState == PlayerState.pause) {
                        musicService.play();
                    }

                } else {
                    musicService.playSong(sd);

                }

            }
        });


        listen(Globals.selectSearchInput, new EventHandler() {
            @Override
            public void callback(Event event) {
                // Expands the search action view; this throws if the options menu has not been
                // created yet, since searchView is only set in onCreateOptionsMenu.
                searchView.setIconified(false);
            }
        });

        // With a pending search keyword the search tab is selected now and again after 1 second,
        // when the query is posted; the second selection is wrapped in a try because the activity
        // may be finishing by then.
        if (Config.searchKeyword != null && Config.searchKeyword.length() > 0) {

            selectSearchFragment();
            final String key = Config.searchKeyword;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        selectSearchFragment();
                    } catch (Exception e) {
                    }
                    Log.e("tag10", "searchPosted oncreate");
                    // Set just before posting, so whichever fragment handles searchPosted can tell
                    // that this search came from the stored keyword.
                    Globals.nextSearchShowInFragment = true;
                    Globals.getGlobalEvent().myCallback(key, Globals.searchPosted);
                }
            }, 1000);

        } else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(Config.selectedTab);

                }
            }, 150);

        try {
            // A "song" extra must be a decimal song id; a non-numeric value makes parseInt throw,
            // which the catch logs, and an id not found in the database plays nothing.
            String songIdExtra = getIntent().getStringExtra("song");
            if (songIdExtra != null && songIdExtra.length() > 0) {
                int songId = Integer.parseInt(songIdExtra);
                Song song = DbHelper.getInstance(MainActivity.this).getSong(songId);

                if (song != null) {
                    List<Song> songs = new ArrayList<>();
                    songs.add(song);
                    // The song is posted as a one-item list so the player's queue holds just this
                    // song.
                    Globals.getGlobalEvent()
                            .myCallback(new songData(song, null, songs), Globals.songSelectedToPlay);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void start() {

        listen(Globals.searchPosted, new EventHandler() {
            @Override
            public void callback(Event event) {
                // If the search tab is not available because the app is blocked, the local tab is
                // shown instead; the search itself is handled by listeners elsewhere.
                if (mViewPager != null)
                    try {
                        if (Config.blocked)
                            selectLocalFragment();
                        else
                            selectSearchFragment();
                    } catch (Exception e) {
                    }
            }
        });

        listen(Globals.searchResult, new EventHandler() {
            @Override
            public void callback(Event event) {
            }
        });


        // Order matters: setupPlayer finds headerPlayer, which setupSlidingPanel then uses, and
        // setupPlayerData later reads both.
        setupNavigationAndTab();
        setupPlayer();
        setupSlidingPanel();
        setupDownloads();

    }

    void setupNavigationAndTab() {
        mViewPager = findViewById(R.id.viewpager);
        SmartTabLayout tabLayout = findViewById(R.id.smartTabLayout);
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager(), MainActivity.this);


        // Keeps one page on each side of the current tab alive, so neighbouring fragments are not
        // rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        final LayoutInflater inflater = LayoutInflater.from(this);

        final Resources resources = getResources();

        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                inflater.inflate(R.layout.layout_tab_icon, container, false);
                ImageView imageView = (ImageView) inflater.inflate(R.layout.layout_tab_icon, container, false);
                // Position 0 gets the home icon, 1 the search icon, and 2 or any later position
                // the music-note icon.
                switch (position) {
                    case 0:
                        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_home));
                        break;
                    case 1:
                        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_search_));
                        break;

                    case 2:
                    default:
                        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_music_note));
                        break;
                }


                return imageView;

            }
        });

        tabLayout.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Broadcasts the new tab index so fragments can react when they become visible.
                Globals.getGlobalEvent().myCallback(position, Globals.selectedFragmentChanged);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * Brings the player views in line with the service after binding or layout; it dereferences
     * musicService, so both callers make sure the service is bound first.
     */
    void checkPlayerState() {
        // Idle hides the panel; otherwise the panel is only filled if the service has a current
        // song, and a non-idle state with no song leaves the views untouched.
        if (musicService.playerState == PlayerState.idl) {
            playerIdl();
        } else if (musicService.currentSong != null) {
            Globals.currentSong = musicService.currentSong;
            // Fills title, cover and duration first; the state branches below then only change
            // icons, animation and progress.
            setupPlayerData(musicService.getPlayingData());

            if (musicService.playerState == PlayerState.pause) {
                playerPaused();
            } else if (musicService.playerState == PlayerState.playing) {
                playerPlaying();
            } else if (musicService.playerState == PlayerState.complete) {
                playerComplete();
            } else if (musicService.playerState == PlayerState.preparing) {
                playerPreparing(musicService.getPlayingData());
            } else if (musicService.playerState == PlayerState.idl) {
                playerIdl();
            }
        }


    }

    ImageView next, previous, shuffle, repeat, like, send;
    ImageView play, play2;


    ImageView headerPlayerCover;

    void setupPlayer() {
        bg_blured = findViewById(R.id.bg_blured);
        shuffle = findViewById(R.id.shuffle);
        progressText = findViewById(R.id.progressText);
        durationText = findViewById(R.id.durationText);
        repeat = findViewById(R.id.repeat);
        findViewById(R.id.currenSongOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Globals.showSongOptionsDialog(MainActivity.this, Globals.currentSong, null);
            }
        });


        cover = findViewById(R.id.cover);
        next = findViewById(R.id.next);
        previous = findViewById(R.id.previews);
        playinglistBtn = findViewById(R.id.playlist);
        like = findViewById(R.id.like);
        cover = findViewById(R.id.cover);
        title = findViewById(R.id.title);
        title2 = findViewById(R.id.title2);
        artist = findViewById(R.id.artist);

        progressBar = findViewById(R.id.seekBar);
        progressBar2 = findViewById(R.id.seekBar2);
        play = findViewById(R.id.play);
        send = findViewById(R.id.send);
        play2 = findViewById(R.id.play2);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.sharetext(MainActivity.this, getString(R.string.dn_msc_app) +
                        ": https://play.google.com/store/apps/details?id=" + getPackageName());
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicService.next(true);
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicService.previous();
            }
        });

        // Sizes the header cover from the screen width: on a 1080-pixel-wide screen, 1080 / 5.2
        // truncates to 207 pixels per side.
        int baseSize = Uscreen.getWidth();
        baseSize = (int) (baseSize / 5.2);
        headerPlayer = findViewById(R.id.headerPlayer);
        headerPlayerCover = findViewById(R.id.headerPlayerCover);
        headerPlayerCover.getLayoutParams().width = baseSize;
        headerPlayerCover.getLayoutParams().height = baseSize;

        // The small play button uses a different divisor and then 80%: 1080 / 5.5 gives 196, times
        // 0.8 gives 156 pixels.
        baseSize = (int) (Uscreen.getWidth() / 5.5);
        play2.getLayoutParams().height = (int) (baseSize * 0.8);
        play2.getLayoutParams().width = (int) (baseSize * 0.8);


        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Toggles shuffle: 0 becomes 1 and any other stored value becomes 0;
                // changeShuffleTo then fires shuffleChangedEventTag, whose handler below updates
                // the icon.
                int curval = Globals.getShufflePref().getIntValue(MainActivity.this);
                curval = curval == 0 ? 1 : 0;
                Globals.changeShuffleTo(curval, MainActivity.this);
            }
        });


        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int curval = Globals.getRepeatPref().getIntValue(MainActivity.this);//0 normal //1 end // 2 one

                // Cycles the repeat mode 0 → 1 → 2 → 0; a value outside this range goes back to 0.
                if (curval == 0)
                    curval = 1;
                else if (curval == 1)
                    curval = 2;
                else
                    curval = 0;

                Globals.changeRepeatTo(curval, MainActivity.this);
            }
        });


        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the finger is lifted, not on every progress change, so
                // dragging does not flood the service with seeks.
                musicService.seekTo(seekBar.getProgress());
            }
        });

        progressBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same seek-on-release handling for the second seek bar, so both bars control one
                // position.
                musicService.seekTo(seekBar.getProgress());

            }
        });


        listen(Globals.shuffleChangedEventTag, new EventHandler() {
            @Override
            public void callback(Event event) {
                int curval = Globals.getShufflePref().getIntValue(MainActivity.this);
                if (curval == 0) {
                    MainActivity.this.shuffle.setImageResource(R.drawable.ic_no_shuffle);
                } else {
                    MainActivity.this.shuffle.setImageResource(R.drawable.ic_shuffle_centred);

                }
            }
        });

        listen(Globals.repeatChangedEventTag, new EventHandler() {
            @Override
            public void callback(Event event) {
                // Maps the stored mode to its icon; a value other than 0, 1 or 2 leaves the
                // current icon unchanged.
                int curval = Globals.getRepeatPref().getIntValue(MainActivity.this);//0 normal //1 end // 2 one

                if (curval == 0) {
                    MainActivity.this.repeat.setImageResource(R.drawable.ic_repeat_all);
                } else if (curval == 1) {
                    MainActivity.this.repeat.setImageResource(R.drawable.ic_repeat_to_the_end);
                } else if (curval == 2) {
                    MainActivity.this.repeat.setImageResource(R.drawable.ic_repeat1);
                }

            }
        });

        // Posting both change events once at setup draws the shuffle and repeat icons from the
        // saved preferences before the user touches them.
        Globals.getGlobalEvent().myCallback(null, Globals.repeatChangedEventTag);
        Globals.getGlobalEvent().myCallback(null, Globals.shuffleChangedEventTag);

        listen(Globals.playerPause, new EventHandler() {
            @Override
            public void callback(Event event) {
                playerPaused();
            }
        });

        listen(Globals.playerPlay, new EventHandler() {
            @Override
            public void callback(Event event) {
                playerPlaying();
            }
        });
        listen(Globals.playerFaild, new EventHandler() {
            @Override
            public void callback(Event event) {
                playerFaild();
            }
        });

        listen(Globals.playerPreparing, new EventHandler() {
            @Override
            public void callback(Event event) {
                // The preparing event carries the songData being loaded; it is passed on so the
                // panel shows the new song's details while it loads.
                MainActivity.this.playerPreparing((songData) event.obj);

            }
        });


        listen(Globals.playerComplete, new EventHandler() {
            @Override
            public void callback(Event event) {
                MainActivity.this.playerComplete();
            }
        });


        listen(Globals.playerIdl, new EventHandler() {
            @Override
            public void callback(Event event) {

            }
        });


        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClicked();
            }
        });

        play2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClicked();
            }
        });


        playinglistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the queue view only when a queue exists; before binding, or with no queue,
                // the tap is ignored.
                if (musicService != null && musicService.songs != null)
                    Globals.showCurrentList(MainActivity.this, musicService.songs);

            }
        });


        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (musicService != null && musicService.currentSong != null) {


                    // Liking toggles membership in the favorites playlist and recolors the heart
                    // at once, without waiting for the database write.
                    boolean existInFavorite =
                            Globals.existInFavorite(musicService.currentSong, MainActivity.this);

                    if (existInFavorite) {

                        changeLikeColor(false);
                        // A new DbHelper instance is fetched on each tap because onStop destroys
                        // the helper, so the field set earlier may no longer be the current one.
                        dbHelper = DbHelper.getInstance(MainActivity.this);
                        Globals.getFavoritePlaylist(dbHelper)
                                .removeSong(musicService.currentSong, true, dbHelper, true);

                    } else {
                        dbHelper = DbHelper.getInstance(MainActivity.this);
                        Globals.getFavoritePlaylist(dbHelper)
                                .addSong(musicService.currentSong, true, dbHelper, true, true);
                        changeLikeColor(true);
                    }
                } else {
                    // With no bound service or no current song there is nothing to like, so the
                    // user gets a toast instead.
                    Toast.makeText(MainActivity.this, "No song Selected", Toast.LENGTH_LONG).show();
                }

            }
        });

    }


    void playerIdl() {
        play.setImageResource(R.drawable.ic_play);
        play2.setImageResource(R.drawable.ic_play);
        // Hides the whole sliding panel when there is nothing loaded; setupPlayerData brings it
        // back to collapsed when a song arrives.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        stopProgress();
    }

    void playerComplete() {
        play.setImageResource(R.drawable.ic_play);
        play2.setImageResource(R.drawable.ic_play);
        stopProgress();
    }


    void playerPreparing(songData sd) {
        // The loading icon is shown together with runLoadingAnimation, which spins play and play2
        // until stopLoadingAnimation resets them.
        play.setImageResource(R.drawable.ic_loading1);
        play2.setImageResource(R.drawable.ic_loading1);
        cover.setRotation(0);
        headerPlayerCover.setRotation(0);
        runLoadingAnimation();
        setupPlayerData(sd);
        // Seeking stays disabled while the source prepares; playerPlaying turns it back on.
        progressBar.setEnabled(false);
        progressBar2.setEnabled(false);
        stopProgress();
    }

    void playerPaused() {
        stopProgress();

        play.setImageResource(R.drawable.ic_play);
        play2.setImageResource(R.drawable.ic_play);
    }

    void playerPlaying() {
        play.setImageResource(R.drawable.ic_pause);
        play2.setImageResource(R.drawable.ic_pause);
        // Stops the spinner and resets the rotation so the pause icon is drawn upright.
        stopLoadingAnimation();
        runProgress();
        progressBar.setEnabled(true);
        progressBar2.setEnabled(true);
    }

    /**
     * Resets the controls to a stopped state and shows a retry toast; the panel stays visible with
     * the failed song's details.
     */
    void playerFaild() {
        play.setImageResource(R.drawable.ic_play);
        play2.setImageResource(R.drawable.ic_play);
        stopLoadingAnimation();
        progressBar.setEnabled(false);
        progressBar2.setEnabled(false);
        stopProgress();
        Toast.makeText(MainActivity.this, R.string.error_try_again, Toast.LENGTH_LONG).show();

    }

    /**
     * Set when the large cover loads, so the medium-cover callback, if it arrives later, does not
     * overwrite the sharper image in the main cover view.
     */
    boolean largeCoverSet = false;

    void setupPlayerData(final songData sd) {
        Song song = sd.song;

        // A hidden panel is shown collapsed to the header's height, so selecting a song while
        // nothing is playing brings the mini player into view.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingUpPanelLayout.setPanelHeight(headerPlayer.getHeight());
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }


        // Reset for each new song so a large cover from the previous song cannot block the medium
        // cover of this one.
        largeCoverSet = false;

        progressBar.setProgress(0);
        progressBar2.setProgress(0);
        title.setText(song.title);
        title2.setText(song.title);
        artist.setText(song.artist);
        // Shows the song's duration as a time string from milliseconds, while the elapsed text
        // restarts at "00:00".
        durationText.setText(Utime.getTimeAsSctringFromMs(sd.song.duration));
        progressText.setText("00:00");

        // The large and medium covers load in parallel; either may finish first, and largeCoverSet
        // decides which one stays in the main cover view.
        Ion.with(MainActivity.this).load(song.getLargeCover()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                boolean set = true;
                if (e == null) {
                    if (result != null) {
                        largeCoverSet = true;

                        RoundedBitmapDrawable drawable =
                                RoundedBitmapDrawableFactory.create(getResources(), result);
                        // A radius of 500 on a square bitmap up to 1000 pixels wide gives a
                        // circular disk; larger bitmaps keep slightly rounded corners.
                        drawable.setCornerRadius(500);
                        cover.setImageDrawable(drawable);
                    } else
                        set = false;

                } else
                    set = false;

                if (!set) {
                    // On any load error or null bitmap the main cover falls back to the disk
                    // drawable.
                    cover.setImageResource(R.drawable.disk);
                }
            }
        });


        Ion.with(MainActivity.this).load(song.getMediumCover()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                boolean set = true;

                if (e == null) {
                    if (result != null) {

                        RoundedBitmapDrawable rounded = null;

                        rounded =
                                RoundedBitmapDrawableFactory.create(getResources(), result);
                        rounded.setCornerRadius(500);
                        // Header style 1 gets a separate rounded drawable with radius 200; any
                        // other style shows the plain square bitmap.
                        if (Config.headerPlayerStyle == 1) {
                            RoundedBitmapDrawable headerRounded =
                                    RoundedBitmapDrawableFactory.create(getResources(), result);
                            headerRounded.setCornerRadius(200);

                            headerPlayerCover.setImageDrawable(headerRounded);
                        } else
                            headerPlayerCover.setImageBitmap(result);

                        // The medium cover only fills the main view if the large one has not
                        // already arrived.
                        if (!largeCoverSet) {
                            cover.setImageDrawable(rounded);
                        }

                        // A blur still running for an earlier song is cancelled and flagged, so
                        // its result cannot replace the background of the song now shown.
                        if (bluredAsuncTask != null) {
                            bluredAsuncTask.canceled = true;
                            bluredAsuncTask.cancel(true);
                        }
                        // Blurs the medium cover off the main thread; any non-bitmap or null
                        // result falls back to the stock blurred background for both bg views.
                        bluredAsuncTask = new BlureAsyncTask(result, 1.0, 10, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                if (output != null) {
                                    if (output instanceof Bitmap) {


                                        bg_blured.setImageBitmap((Bitmap) output);
                                        bg.setImageBitmap((Bitmap) output);
                                    } else {

                                        bg_blured.setImageResource(R.drawable.blured_bg);
                                        bg.setImageResource(R.drawable.blured_bg);
                                    }
                                } else {

                                    bg_blured.setImageResource(R.drawable.blured_bg);
                                    bg.setImageResource(R.drawable.blured_bg);
                                }


                                // Clearing the reference marks that no blur is pending, so the
                                // next song has nothing to cancel.
                                bluredAsuncTask = null;

                            }
                        });
                        bluredAsuncTask.execute();


                    } else
                        set = false;

                } else
                    set = false;

                // On a failed medium-cover load every cover and background view is reset to the
                // default drawables.
                if (!set) {
                    cover.setImageResource(R.drawable.disk);
                    bg_blured.setImageResource(R.drawable.blured_bg);
                    bg.setImageResource(R.drawable.blured_bg);
                    headerPlayerCover.setImageResource(R.drawable.disk);

                }
            }
        });


        // The heart color follows whether the new song is already in favorites.
        if (Globals.existInFavorite(song, MainActivity.this))
            changeLikeColor(true);
        else
            changeLikeColor(false);


    }


    boolean isSearchSelected() {
        // Compares the pager index to the configured tab positions; the index alone says which tab
        // is showing.
        return mViewPager.getCurrentItem() == Config.SearchPos;
    }

    boolean isLocalMusicSelected() {
        return mViewPager.getCurrentItem() == Config.LocalMusic;
    }

    void changeLikeColor(boolean fav) {
        if (fav)
            like.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
        else
            like.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.player_btns_tint));


    }

    /**
     * Preparing and idle are ignored, and a completed song plays again through play().
     */
    void playClicked() {
        if (musicService.playerState == PlayerState.playing) {
            musicService.pause();
        } else if (musicService.playerState == PlayerState.pause) {
            musicService.play();
        } else if (musicService.playerState == PlayerState.complete) {
            musicService.play();
        }
    }

    BlureAsyncTask bluredAsuncTask;
    /**
     * Delay in milliseconds shared by the first progress tick and every loading-animation frame.
     */
    private int mSampleDurationTime = 3;
    int count1 = 16;
    private boolean continueToRun = true;
    boolean playing = false, preparing = false;
    float currentRotation = 0;
    float step = 1;
    /**
     * Created with the activity, so the handler belongs to the main thread and its runnables may
     * touch views.
     */
    Handler progressHandler = new Handler();
    Handler loadingAnimationHandler = new Handler();
    long lastTime = 0;

    // refreshes the progress text and seek bars every second
    private Runnable progressRunnable = new Runnable() {


        @Override
        public void run() {
            {
                // The elapsed text uses getProgressNative as milliseconds, while the seek bars use
                // getProgress on whatever scale the bars are set to, the same value seekTo
                // receives.
                int position = musicService.getProgressNative();
                progressText.setText(Utime.getTimeAsSctringFromMs(position));
                int progress = musicService.getProgress();
                progressBar.setProgress(progress);
                progressBar2.setProgress(progress);
            }
            // Reschedules itself each second; only stopProgress or onDestroy end the loop, by
            // clearing the handler's queue.
            progressHandler.postDelayed(progressRunnable, 1000);
        }
    };

    void runLoadingAnimation() {
        // The preparing flag keeps a second call from starting a parallel animation loop that
        // would spin the icon twice as fast.
        if (preparing)
            return;
        preparing = true;
        loadingAnimationHandler.postDelayed(loadingAnimation, mSampleDurationTime);
    }

    int loadingCount = 0;
    int loadingRotation = 2;
    int loadingStep = 3;

    private Runnable loadingAnimation = new Runnable() {


        @Override
        public void run() {
            loadingCount--;
            if (loadingCount <= 0)
                loadingCount = 20;
            if (preparing) {
                // Adds loadingStep (3 degrees) each frame about every 3 ms, so the icon turns
                // quickly until preparing is cleared.
                loadingRotation = loadingRotation + loadingStep;
                play.setRotation(loadingRotation);
                play2.setRotation(loadingRotation);
                // The loop keeps itself alive only while preparing is true; stopLoadingAnimation
                // ends it by clearing the flag, and the next frame then does not repost.
                loadingAnimationHandler.postDelayed(loadingAnimation, mSampleDurationTime);
            }
        }
    };


    void stopLoadingAnimation() {
        preparing = false;
        play.clearAnimation();
        play2.clearAnimation();
        // Rotation is reset explicitly because the spin is done through setRotation, not a view
        // animation, so clearAnimation alone would leave the icon tilted.
        play.setRotation(0);
        play2.setRotation(0);
    }


    void setupSlidingPanel() {

        slidingUpPanelLayout = findViewById(R.id.sliding_layout);

        // Runs after the first layout pass, the other half of the handshake with musicConnection:
        // if the service bound first, the player is synced here.
        slidingUpPanelLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutLoaded = true;
                if (musicBound)
                    checkPlayerState();
            }
        });


        diskHolder = findViewById(R.id.diskHolder);
        // The panel starts hidden and only appears when setupPlayerData gets a song.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        headerPlayer.post(new Runnable() {
            @Override
            public void run() {


            }
        });

        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // The header fades out over the first half of the slide while title2 fades in: at
                // offset 0.25 both sit at alpha 0.5, and from 0.5 up the header is fully
                // transparent.
                float alpha = slideOffset * 2;
                alpha = alpha > 1 ? 1 : alpha;

                headerPlayer.setAlpha(1 - alpha);

                title2.setAlpha(alpha);

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back presses are handled in order: close the drawer, collapse the search view, collapse
        // an expanded player, then the double-press exit check.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {

            if (!Globals.searchInSelecMode) {
                // A second back press within 1000 ms of the first exits, unless showRating shows
                // its prompt and returns true, in which case the activity stays open.
                if (System.currentTimeMillis() < lastTimeClickBack + 1000) {


                    if (!rateUsClass.showRating(MainActivity.this, false, true)) {
                        super.onBackPressed();
                    }
                } else {
                    lastTimeClickBack = System.currentTimeMillis();

                    Toast.makeText(MainActivity.this, R.string.back_close, Toast.LENGTH_LONG).show();
                }
            }
            // Fired on every back press that reaches this last branch, even in search selection
            // mode, so fragments can react to it.
            Globals.getGlobalEvent().myCallback(null, "onBackPressed");

        }

    }

    long lastTimeClickBack = 0;

    public void selectSearchFragment() {

        // Falls back to the local tab when the search tab index is outside the configured tab
        // count.
        if (Config.SearchPos < Config.tabsSize)
            mViewPager.setCurrentItem(Config.SearchPos);
        else
            selectLocalFragment();
    }

    public void selectLocalFragment() {
        // Does nothing if the local tab index is outside the configured tab count either.
        if (Config.LocalMusic < Config.tabsSize)
            mViewPager.setCurrentItem(Config.LocalMusic);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Blocked or listen-only builds get the reduced menu; both menus must contain menuSearch,
        // since it is looked up without a null check below.
        if (Config.blocked || Config.listenOnly) {
            getMenuInflater().inflate(R.menu.main_normal, menu);

        }
        else
        {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        MenuItem mitem = menu.findItem(R.id.menuSearch);
        searchItem = mitem;
        SearchView searchView = (SearchView) mitem.getActionView();
        // Kept in a field so onBackPressed and the selectSearchInput handler can collapse or
        // expand the search view.
        this.searchView = searchView;

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        Log.e("tag10", "setOnQueryTextListener");


                        // Collapses an expanded player so the results behind it become visible.
                        if (slidingUpPanelLayout.getPanelState() ==
                                SlidingUpPanelLayout.PanelState.EXPANDED)
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);


                        // Submitted text stays on the local tab when that tab is showing;
                        // otherwise it goes to the online search, or to the local search when the
                        // app is blocked.
                        if (isLocalMusicSelected())
                            Globals.getGlobalEvent().myCallback(query,
                                    Globals.localSearchPosted);
                        else {
                            if (Config.blocked) {
                                selectLocalFragment();
                                Globals.getGlobalEvent().myCallback(query,
                                        Globals.localSearchPosted);
                            } else {
                                selectSearchFragment();
                                Log.e("tag10", "search searchPosted");
                                Globals.getGlobalEvent().myCallback(query, Globals.searchPosted);
                            }
                        }
                        // Returning false lets the SearchView go on with its default submit
                        // handling.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String text) {

                        // Filters live as the user types, but only on the local tab; remote search
                        // waits for submit.
                        if (isLocalMusicSelected())
                            Globals.getGlobalEvent().myCallback(text, Globals.localSearchPosted);
                        return false;
                    }
                });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_downloaded) {
            startActivity(new Intent(MainActivity.this, dnActivityViewer.class));
        } else if (id == R.id.action_rate_us) {
            Globals.openAppFromStore(this, getPackageName());
        }


        return super.onOptionsItemSelected(item);
    }

    SearchView searchView;
    MenuItem searchItem;

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_search) {
            selectSearchFragment();
        } else if (id == R.id.nav_rate) {
            Globals.openAppFromStore(this, getPackageName());
        } else if (id == R.id.nav_settings) {
            // Settings opens through the interstitial gate: the handler rides as the event object,
            // and showInter runs it at once or after the ad closes.
            Globals.getGlobalEvent().myCallback(new EventHandler() {
                @Override
                public void callback(Event event) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                }
            }, Globals.requestInterstitial);
        } else if (id == R.id.nav_share) {
            Globals.sharetext(this, getString(R.string.dn_msc_app) + ": https://play.google.com/store/apps/details?id=" + getPackageName());
        } else if (id == R.id.nav_privacypolicy) {
            Globals.openLink(this, Config.privacyLink);

        } else if (id == R.id.nav_more) {
            Globals.openLink(this, Config.dropShipingLink);
            // Logs the tap as an analytics event through the sendAnalyticsEvent handler registered
            // in onCreate.
            Globals.getGlobalEvent().myCallback("dropShipingLink", Globals.sendAnalyticsEvent);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    void setupDownloads() {
        listen(Globals.songSelectedforDownload, new EventHandler() {
            @Override
            public void callback(Event event) {
                // May show a rating prompt before the song is queued; downloadService is used
                // without a check, so a download request arriving before that service binds
                // throws.
                Globals.showRating(MainActivity.this);
                downloadService.addSong((Song) event.obj);
            }
        });
    }

    //visualize
    private Visualizer mVisualizer;
    VisualizerView mVisualizerView;

    void initVisualizer() {
    }

    /**
     * Set by the post in setupSlidingPanel; musicConnection checks it to know whether the player
     * views can already be synced.
     */
    boolean layoutLoaded = false;

    void showInter(boolean forced, EventHandler event) {

        // Each request first makes sure an ad is loading or loaded, so a later request can show
        // one even if this one is let through.
        if (mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading()) {
                loadInter();
            }
        } else {
            initIntersitial();
        }
        // Lets Config.interRate requests pass without an ad before one is shown; with a rate of 3
        // the counter goes 0→1→2→3 while each callback runs at once, and the fourth request shows
        // the ad.
        if (interRequests.getIntValue(MainActivity.this) < Config.interRate && !forced) {
            interRequests.save((interRequests.getIntValue(MainActivity.this) + 1) + "", MainActivity.this);
            if (event != null)
                event.callback(null);
        } else {
            // If no ad is ready, the callback still runs right away and the counter stays at its
            // limit, so the next request tries to show an ad again.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                // The counter restarts only when an ad is actually shown, and the callback waits
                // in adsClosedCallback until onAdClosed.
                interRequests.save("0", MainActivity.this);
                adsClosedCallback = event;
                mInterstitialAd.show();
            } else if (event != null)
                event.callback(null);
        }
    }

    /**
     * Request counter kept in preferences, so the ad frequency count carries over between
     * launches.
     */
    UPref interRequests = new UPref("interRequests");
    private InterstitialAd mInterstitialAd;
}
