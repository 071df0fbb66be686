/*
 * Shows one playlist: a cover header, the title, duration and song count, and a selectable song
 * list with bulk actions. Callers open it through showPlaylist, which hands over the playlist
 * through the static Globals.forPlaylistViewer and the temporary flag through a static field.
 * onCreate takes the playlist and clears the slot, or shows a toast and closes if none was set.
 * Select mode in the song adapter shows an options bar whose buttons act on the selected songs and
 * then leave select mode. Adding songs goes through PlaylistSelector and finishes in
 * onActivityResult with request code 1.
 */
package app.BraroTro;

import All_Events.Event;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.Songs_RecyclerAdapter;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import MyClasses.songData;

import MyUtils.AsyncResponse;
import MyUtils.BlureAsyncTask;
import MyUtils.Uscreen;

import TheConfig.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class PlaylistViewerActivity extends MyBaseActivity {


    RecyclerView recycler;
    Playlist playlist;
    /**
     * Static, so it holds the value from the most recent showPlaylist call and not a per-screen
     * value.
     */
    static boolean isTmpPlaylist;//tmp meaning its not saved on dataBase as an official saved user created playlist

    TextView title;
    TextView songsCount;

    ImageView cover;
    ImageView coverBlured;
    /**
     * Created by showSongsList. Its select mode controls the options bar and what Back does.
     */
    Songs_RecyclerAdapter adapter;


    //songs options related
    LinearLayout optionsHolder;
    RelativeLayout play;
    RelativeLayout delete;
    RelativeLayout add;
    RelativeLayout download;
    RelativeLayout share;


    ImageView playIcon;
    ImageView deleteIcon;
    ImageView addIcon;
    ImageView downloadIcon;


    /**
     * Same as the six-argument form with tmpPlaylist false.
     */
    static public void showPlaylist(Playlist playlist, Context context, View viewCover, View viewTitle, View viewCount)
    {
        showPlaylist( playlist,context,viewCover,viewTitle,viewCount,false);

    }
    /**
     * On API 16 and up, context is cast to Activity for the scene transition, so it must be one. A
     * non-null viewCover is shared under the transition name "cover".
     */
    static public void showPlaylist(Playlist playlist, Context context, View viewCover, View viewTitle, View viewCount,boolean tmpPlaylist)
    {

        isTmpPlaylist=tmpPlaylist;
        Intent i;

        i = new Intent(context, PlaylistViewerActivity.class);
        Pair<View, String> coverPair = null;
        if(viewCover!=null)
            coverPair= Pair.create(viewCover, "cover");


        // Must be set before startActivity so the new screen's onCreate finds it. Any later call
        // overwrites it.
        Globals.forPlaylistViewer=playlist;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)

        {

            Bundle opt=null;


            ActivityOptionsCompat options=null;
            if(coverPair!=null)
            {
                options=ActivityOptionsCompat.
                        makeSceneTransitionAnimation((Activity)context, coverPair);

            }
            else
            {
                options=ActivityOptionsCompat.
                        makeSceneTransitionAnimation((Activity)context);

            }
            opt=options.toBundle();


            context.startActivity(i,opt);
        }
        else
            context.startActivity(i);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Null when the screen was started without showPlaylist, or when it is recreated after
        // onCreate has already cleared the slot.
        playlist = Globals.forPlaylistViewer;

        if(playlist==null)
        {
            Toast.makeText(this, R.string.no_find_playlist, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Must come before setContentView, which builds the analytics screen name from this title.
        setTitle("PlaylistViewer");

        setContentView(R.layout.activity_playlist_viewer);


        // Assumes the theme supplies an action bar. The up arrow is handled in
        // onOptionsItemSelected.
        android.support.v7.app.ActionBar ab=getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        //prevent static playlist from still having value at activity start up
        Globals.forPlaylistViewer=null;

        recycler = findViewById(R.id.recyclerView);

        cover = findViewById(R.id.headerPlayerCover);
        coverBlured = findViewById(R.id.coverBlured);


        int width= Uscreen.getWidth();
        // The compound division truncates back to int. For example, 1080 px / 4.5 gives a 240 px
        // square cover.
        width/=4.5;
        cover.getLayoutParams().height=width;
        cover.getLayoutParams().width=width;


        cover.setBackgroundColor(Color.TRANSPARENT);
        cover.setScaleX(0.7f);
        cover.setScaleY(0.7f);
        // The cover grows from 70% to full scale over 200 ms after a one second delay.
        cover.animate().setStartDelay(1000).alpha(1).scaleX(1).scaleY(1).setDuration(200).start();


        // User-created and temporary playlists show their icon resource. Other playlists load
        // playlist.cover as a bitmap through Ion.
        if (playlist.createdByUser || isTmpPlaylist) {

            setupNormalCover();
        } else {
            Ion.with(this).load(playlist.cover)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, final Bitmap result) {
                            // If the load fails or returns no bitmap, neither the cover nor the
                            // blurred background is set.
                            if (e == null && result != null) {
                                RoundedBitmapDrawable dr =
                                        RoundedBitmapDrawableFactory.create(getResources(), result);
                                // Uses int division. For example, a 1080 px wide screen gives a
                                // corner radius of 21.
                                dr.setCornerRadius(Uscreen.getWidth() / 50);
                                cover.setImageDrawable(dr);

                                //blur it
                                BlureAsyncTask task = new BlureAsyncTask(result, 0.5, 10, new MyUtils.AsyncResponse() {

                                    @Override
                                    public void processFinish(Object output) {

                                        if (output != null) {
                                            if (coverBlured != null)
                                                coverBlured.setImageBitmap((Bitmap) output);
                                        }
                                    }
                                });
                                task.execute();
                            }
                        }
                    });
        }


        title = findViewById(R.id.title);
        songsCount = findViewById(R.id.songsCount);

        // Also shows or hides the empty-playlist message.
        updateTexts();


        // Must run before setupSongsOptions, which reads this adapter's select-mode tag and
        // selection.
        showSongsList(playlist.songs);
        setupSongsOptions();


        findViewById(R.id.playall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fires songSelectedToPlay with the first song and the whole list as the queue. An
                // empty playlist does nothing.
                if(playlist.songs.size()>0)
                    Globals.getGlobalEvent().myCallback(new songData(playlist.songs.get(0),playlist,playlist.songs),Globals.songSelectedToPlay);
            }
        });

        findViewById(R.id.shuffle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(playlist.songs.size()>0) {
                    //play a random song that will enable full shuffle function
                    int songIndex= (int) (Math.random()*playlist.songs.size());
                    // Shuffle is set to 1 before the play event is fired.
                    Globals.changeShuffleTo(1,PlaylistViewerActivity.this);
                    Globals.getGlobalEvent().myCallback(new songData(playlist.songs.get(songIndex), playlist, playlist.songs), Globals.songSelectedToPlay);
                }
            }
        });

        findViewById(R.id.options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(playlist.songs.size()>0)
                    Globals.showPlaylistOptionsDialog(PlaylistViewerActivity.this,playlist);
            }
        });
    }

    void setupNormalCover()
    {
        cover.setImageResource(playlist.icon);
        cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cover.setColorFilter(ContextCompat.getColor(this, R.color.white));
        cover.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }



    /**
     * Runs once at start and again on every data-updated event of the playlist, so additions and
     * removals update the header without rebuilding the list.
     */
    void updateTexts()
    {
        title.setText(playlist.title);
        songsCount.setText(playlist.getDurationAsString()+" min | "+playlist.getSongsCount()+" song");


        if (playlist.songs == null || playlist.songs.size() == 0)
            findViewById(R.id.playlist_empty).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.playlist_empty).setVisibility(View.GONE);
    }

    /**
     * Replaces both the layout manager and the adapter on each call.
     */
    public void showSongsList(List<Song> songs)
    {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter =new Songs_RecyclerAdapter(songs,playlist);
        recycler.setAdapter(adapter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the list runs the adapter's onDetachedFromRecyclerView, which unregisters its
        // global listeners. recycler is null when onCreate closed the screen early.
        if(recycler!=null) recycler.setAdapter(null);
    }


    @Override
    public void onBackPressed() {

        if(adapter.selectMode)
            adapter.setSelectMode(false);
        else
            super.onBackPressed();
    }

    void setupSongsOptions()
    {
        optionsHolder=findViewById(R.id.optionsHolder);
        optionsHolder.setVisibility(View.GONE);
        play=findViewById(R.id.play);
        delete=findViewById(R.id.delete);
        add=findViewById(R.id.add);
        download=findViewById(R.id.download);
        share=findViewById(R.id.share);
        playIcon=findViewById(R.id.playIcon);
        deleteIcon=findViewById(R.id.deleteIcon);
        addIcon=findViewById(R.id.createIcon);
        downloadIcon=findViewById(R.id.downloadIcon);



        //set icons width to one twelfth of the screen width
        int width= Uscreen.getWidth()/12;
        // For example, a 1080 px wide screen gives 90 px square icons.
        playIcon.getLayoutParams().width=width;
        playIcon.getLayoutParams().height=width;
        deleteIcon.getLayoutParams().width=width;
        deleteIcon.getLayoutParams().height=width;
        addIcon.getLayoutParams().width=width;
        addIcon.getLayoutParams().height=width;
        downloadIcon.getLayoutParams().width=width;
        downloadIcon.getLayoutParams().height=width;

        listen(playlist.getDataUpdatedTag(),new EventHandler() {
            @Override
            public void callback(Event ev) {

                updateTexts();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is matched in onActivityResult, which adds the current selection.
                // No song extra is sent, so the selector itself adds nothing.
                startActivityForResult(new Intent(PlaylistViewerActivity.this, PlaylistSelector.class),1);
            }
        });

        // Deleting is allowed only for user-created playlists. A user-created download playlist
        // disables the download button instead.
        if(!playlist.createdByUser)
        {
            delete.setAlpha(0.5f);
            delete.setEnabled(false);
        }
        else
        {
            if(playlist.isDownloadPlaylistType)
            {
                download.setAlpha(0.5f);
                download.setEnabled(false);
            }
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Each bulk action reads adapter.getSelected() before it calls
                // setSelectMode(false).
                Globals.shareSongsFilter(PlaylistViewerActivity.this, adapter.getSelected());
                adapter.setSelectMode(false);
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Globals.playBulkSongs(adapter.getSelected(),PlaylistViewerActivity.this);
                adapter.setSelectMode(false);

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same createdByUser check is repeated here and shows a message instead of
                // acting.
                if(!playlist.createdByUser) {
                    Toast.makeText(PlaylistViewerActivity.this, R.string.cant_edit_pl, Toast.LENGTH_LONG).show();
                    return;
                }
                List<Song> songs=adapter.getSelected();
                DbHelper dbHelper= DbHelper.getInstance(PlaylistViewerActivity.this);
                // Each selected song is removed through the playlist with the shared DbHelper. The
                // header then updates through the data-updated event.
                for(int i=0;i<songs.size();i++)
                {
                    playlist.removeSong(songs.get(i), true,dbHelper, true);
                }
                adapter.setSelectMode(false);

                if(adapter!=null)adapter.notifyDataSetChanged();

            }
        });

        // Shows the options bar while the adapter is in select mode and hides it otherwise.
        listen(adapter.getSelectModeChangedTag(),new EventHandler() {
            @Override
            public void callback(Event ev) {

                if(adapter.selectMode) {

                    optionsHolder.setVisibility(View.VISIBLE);
                }
                else
                {

                    optionsHolder.setVisibility(View.GONE);
                }
            }
        });


        // When Config.blocked or Config.listenOnly is set, the download button is hidden and gets
        // no handler.
        if(!Config.blocked && !Config.listenOnly)
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(adapter.getSelected().size()>0) {
                    List<Song> selected = adapter.getSelected();
                    for (int i = 0; i < selected.size(); i++)
                        Globals.getGlobalEvent().myCallback(selected.get(i), Globals.songSelectedforDownload);

                    Globals.getGlobalEvent().myCallback(null, Globals.requestInterstitial);

                }
                adapter.setSelectMode(false);
            }
        });
        else
            download.setVisibility(View.GONE);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results from the PlaylistSelector request. A cancel leaves select mode on.
        if (requestCode == 1) {
            if(resultCode== RESULT_OK){

                // An id of -1 adds nothing, but select mode still ends below.
                int playlistId=data.getIntExtra("result",-1);

                if(playlistId!=-1)
                {
                    DbHelper dbHelper= DbHelper.getInstance(this);

                    // This local shadows the field, so songs go into the chosen playlist and not
                    // the one on screen. An unknown id returns early and leaves select mode on.
                    Playlist playlist=Globals.getPlaylistById(dbHelper,playlistId);

                    if(playlist==null)
                        return;

                    List<Song> songs=adapter.getSelected();

                    for(int i=0;i<songs.size();i++)
                    {
                        playlist.addSong(songs.get(i),true,dbHelper,true,true);
                    }
                }
                adapter.setSelectMode(false);



            }
        }

    }//onActivityResult


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {


        // The up arrow closes the screen. super still runs for every item.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
