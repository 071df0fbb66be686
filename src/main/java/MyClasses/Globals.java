/*
 * Keeps app-wide state in static fields and offers static helpers for dialogs and intents. The
 * state covers the cached playlists, the current song and player state, and the download service.
 * The String fields serve as tags on one shared MyEventObj bus, where a post under a tag reaches
 * every listener registered under it. Cached playlists load lazily from DbHelper. Each lookup
 * falls back to the database while the cache is null. The cached list is read by fixed position: 0
 * favorites, 1 downloaded, 2 downloading. init must run before other screens register listeners,
 * because it replaces the bus and wires the handlers that keep the general and downloaded
 * playlists in step. destroy drops the caches and all listeners. Most dialog buttons post events
 * such as play, download or interstitial requests rather than acting themselves.
 */
package MyClasses;

import All_Events.Event;
import All_Events.MyEventObj;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.Songs_RecyclerAdapter;

import MyUtils.PrefLoader;
import MyUtils.UPref;
import MyUtils.Uscreen;

import TheConfig.Config;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.BraroTro.MyApp;
import app.BraroTro.PlaylistSelector;
import app.BraroTro.R;
import app.BraroTro.dnService;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so all screens read and write the same single copy of this state until
 * destroy clears it.
 */
public class Globals {

    public static boolean nextSearchShowInFragment;

    /**
     * Rating picked in the feedback dialog, from 1 to 5, or -1 while no star is tapped.
     * showFeedBackDialog resets it on each open, and an unrated send starts its message with "-1
     * stars :".
     */
    static int starsChoosed = -1;

    public static boolean searchInSelecMode = false;

    public static String searchResult = "srss";

    /**
     * Cleared and set to null by destroy along with the other caches.
     */
    public static List<Song> searchPlaylist;


    public static Album forAlbumViewer;

    /**
     * Returned as-is by getExplorerPlaylist and emptied by destroy, so callers holding the same
     * list see it become empty.
     */
    public static List<Playlist> ExplorerPlaylist;

    public static Playlist forPlaylistViewer;

    public static String selectSearchInput = "ssi";

    public static String selectedFragmentChanged = "sfc";

    /**
     * Set by showSongOptionsDialog to the song whose options dialog was opened last.
     */
    public static Song songInSpot;

    public static Playlist playlistInSpot;

    public static Song currentSong;

    public static PlayerState playerState;

    /**
     * Cache of all playlists, filled by getPlaylists or showCreatePlaylistDialog. Positions 0, 1
     * and 2 are read directly as favorites, downloaded and downloading. Null means not loaded, and
     * every lookup then goes to DbHelper.
     */
    public static List<Playlist> allPlaylists;

    /**
     * All-songs playlist, loaded lazily by getGeneralPlaylists. The listeners in init only update
     * it once it is non-null, so add and remove events before the first load are not mirrored into
     * it.
     */
    public static Playlist generalPlatlist;

    public static String sendAnalyticsEvent = "sndAnlRv";

    public static String searchPosted = "sppsp5";

    public static String localSearchPosted = "lsppsp5";

    public static String searchCountPref = "searchCountPref";

    public static String localSongDeleted = "lsr";

    public static String localSongAdded = "lsa";

    /**
     * Tags match by string value, so a poster and its listeners must use the same field, and two
     * fields sharing a value would mix their events.
     */
    public static String songDownloadFinishedEventTag = "sdfiet";

    public static String songDownloadFaildEventTag = "sdfet";

    public static String PlaylistCreatedEventTag = "pcet";

    public static String PlaylistDeletedEventTag = "pdet";

    /**
     * Payload is a Song. init's listener adds it to the general playlist and posts it again under
     * that playlist's own added tag.
     */
    public static String SongAddedEventTag = "saet";

    public static String SongRemovedEventTag = "sret";

    /**
     * Posted with a null payload after changeShuffleTo saves the new value, so listeners read the
     * state from getShufflePref rather than from the event.
     */
    public static String shuffleChangedEventTag = "scevt";

    public static String repeatChangedEventTag = "rpcet";

    public static String playerPreparing = "ppr";

    public static String playerComplete = "pc";

    public static String playerPlay = "ppy";

    public static String playerIdl = "pi";

    public static String playerFaild = "playerFaild";

    public static String playerPause = "pps";

    /**
     * Posted with a null payload right after download requests from the song and playlist options
     * dialogs.
     */
    public static String requestInterstitial = "ri";

    /**
     * Payload is a songData holding the song to start, its playlist or null, and the list used as
     * the play queue.
     */
    public static String songSelectedToPlay = "songSelected";

    /**
     * Payload is a single Song. A whole-playlist download posts this tag once for each song.
     */
    public static String songSelectedforDownload = "ssfd";

    public static String intentClose = "android.sampleuser.close";

    public static String intentNext = "android.sampleuser.next";

    public static String intentPlayPause = "android.sampleuser.pausePlay";

    public static String intentPrevious = "android.sampleuser.previews";

    public static String devName = "SampleStudio";

    /**
     * Download service reference. getCurrentDownloadingData reads its list, and deleting a song
     * from the playlist with id 3 calls its removeSong when it is set.
     */
    public static dnService dService;

    public static String songClickActionPref = "songClickActionPref";

    /**
     * Adapter of the list dialog from showCurrentList. Only one is held, and opening another list
     * replaces it.
     */
    static Songs_RecyclerAdapter adapter;

    /**
     * Linear scan using Song.equals, so matching depends on how Song defines equality. A null song
     * or playlist gives false, and a non-null playlist must have a non-null songs list.
     */
    public static boolean existInPlaylit(Song song, Playlist playlist) {
        if (playlist != null && song != null) {
            for (int i = 0; i < playlist.songs.size(); i++) {
                if (song.equals(playlist.songs.get(i))) return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Goes through getFavoritePlaylist, so it checks cache position 0 when the cache is loaded and
     * the database playlist with id 1 otherwise.
     */
    public static boolean existInFavorite(Song song, Context context) {
        return existInPlaylit(song, getFavoritePlaylist(DbHelper.getInstance(context)));
    }

    public static List<Playlist> getExplorerPlaylist() {
        return ExplorerPlaylist;

    }

    /**
     * Assumes favorites sit first in the cache, so a non-null cache must hold at least one entry.
     * Without a cache, db must be non-null.
     */
    public static Playlist getFavoritePlaylist(DbHelper db) {
        if (allPlaylists != null) return allPlaylists.get(0);
        return db.getPlaylistById(1, true);
    }

    public static Playlist getDownloadPlaylist(DbHelper dbHelper) {
        // The cached list holds the downloaded playlist at index 1; the database fallback uses id 2.
        if (allPlaylists != null) return allPlaylists.get(1);
        // Order of precedence: the cache, then the given helper, then the helper built from
        // MyApp.app. Among the three position lookups, only this one accepts a null helper.
        if (dbHelper != null) return dbHelper.getPlaylistById(2, true);
        return DbHelper.getInstance(MyApp.app).getPlaylistById(2, true);
    }

    public static Playlist getDownloadingPlaylist(DbHelper dbHelper) {
        // The downloading list is cached at position 2 and stored with id 3. The options dialogs
        // also treat id 3 as this list.
        if (allPlaylists != null) return allPlaylists.get(2);
        return dbHelper.getPlaylistById(3, true);
    }

    /**
     * Returns the first cached playlist whose id matches. On a miss or a null cache it asks the
     * database through the one-argument overload. For example, id 7 absent from the cache gives
     * dbHelper.getPlaylistById(7).
     */
    public static Playlist getPlaylistById(DbHelper dbHelper, int id) {
        if (allPlaylists != null)
            for (int i = 0; i < allPlaylists.size(); i++) {
                if (allPlaylists.get(i).id == id) {
                    return allPlaylists.get(i);
                }
            }
        return dbHelper.getPlaylistById(id);
    }

    /**
     * Replaces the bus: the old one loses every listener and is dropped, so the following
     * getGlobalEvent call creates a fresh MyEventObj. Listeners registered elsewhere before init
     * are lost. Calling init again still leaves just one copy of each of these four handlers.
     */
    public static void init() {

        if (event != null) {

            event.removeAllListners();
            event = null;
        }

        // Mirrors any song added to a playlist into the cached general playlist, passing no
        // DbHelper.
        getGlobalEvent().addEventListner(SongAddedEventTag, new EventHandler() {
            @Override
            public void callback(Event obj) {
                if (generalPlatlist != null) {
                    generalPlatlist.addSong((Song) obj.obj, false, null, false, false);
                    // A second post under the general playlist's own tag notifies the views bound
                    // to that playlist.
                    getGlobalEvent().myCallback((Song) obj.obj, generalPlatlist.getSongAddedTag());
                }
            }
        });
        // Counterpart of the added handler. It removes the song from the general playlist and
        // posts under that playlist's deleted tag.
        getGlobalEvent().addEventListner(SongRemovedEventTag, new EventHandler() {
            @Override
            public void callback(Event obj) {
                if (generalPlatlist != null) {
                    generalPlatlist.removeSong((Song) obj.obj, false, null, false);
                    getGlobalEvent().myCallback((Song) obj.obj, generalPlatlist.getSongDeletedTag());
                }
            }
        });
        // Only runs while the general playlist is loaded. Each song of the deleted playlist is
        // posted under SongRemovedEventTag, which the handler above turns into a removal from the
        // general playlist. Then the cached entry with the same id is dropped.
        getGlobalEvent().addEventListner(PlaylistDeletedEventTag, new EventHandler() {
            @Override
            public void callback(Event obj) {
                if (generalPlatlist != null) {
                    Playlist playlist = (Playlist) obj.obj;
                    for (int i = 0; i < playlist.songs.size(); i++) {
                        getGlobalEvent().myCallback(playlist.songs.get(i), SongRemovedEventTag);
                    }
                    if (allPlaylists != null) {
                        for (int i = 0; i < allPlaylists.size(); i++) {
                            if (allPlaylists.get(i).id == playlist.id) allPlaylists.remove(i);
                        }
                    }
                }
            }
        });
        // Adds each finished download to the downloaded playlist unless it is already there, then
        // posts that playlist's data-updated tag.
        getGlobalEvent().addEventListner(songDownloadFinishedEventTag, new EventHandler() {
            @Override
            public void callback(Event obj) {
                Song song = (Song) obj.obj;
                // A null helper makes getDownloadPlaylist fall back to the application-wide
                // DbHelper, so this works without a Context. The data-updated event then refreshes
                // the views that show the playlist's count and duration. A song downloaded again is
                // already listed (matched by SongId), as the database holds it once.
                Playlist downloaded = getDownloadPlaylist(null);
                for (int i = 0; i < downloaded.songs.size(); i++) {
                    if (downloaded.songs.get(i).equals(song)) return;
                }
                downloaded.addSong(song, false, null, true, true);
                getGlobalEvent().myCallback(song, downloaded.getDataUpdatedTag());
            }
        });

    }

    /**
     * Nulls the caches so the next getPlaylists and getGeneralPlaylists calls reload from the
     * database. The lists are cleared first, which also empties them for any holder of the same
     * reference. The bus object is kept with no listeners, so init must run again to restore the
     * sync handlers.
     */
    public static void destroy() {
        if (allPlaylists != null) {
            allPlaylists.clear();
            allPlaylists = null;
        }
        if (ExplorerPlaylist != null) {
            ExplorerPlaylist.clear();
            ExplorerPlaylist = null;
        }
        if (generalPlatlist != null) {
            generalPlatlist = null;
        }
        if (searchPlaylist != null) {
            searchPlaylist.clear();
            searchPlaylist = null;
        }

        getGlobalEvent().removeAllListners();
    }

    /**
     * Creates the bus lazily. event is only null here right after init has dropped the old one.
     */
    public static MyEventObj getGlobalEvent() {
        if (event == null) event = new MyEventObj();
        return event;
    }

    static MyEventObj event = new MyEventObj();

    /**
     * Loads once through the helper of the first call. Later calls return the cached playlist and
     * ignore the argument until destroy resets it.
     */
    public static Playlist getGeneralPlaylists(DbHelper dbHelper) {
        if (generalPlatlist == null) {
            generalPlatlist = dbHelper.getAllSongsInPlaylist();

        }
        return generalPlatlist;
    }

    /**
     * forceRefresh only reaches DbHelper on the first load. Once cached, a call with true still
     * returns the cached list without reloading.
     */
    public static List<Playlist> getPlaylists(DbHelper dbHelper, boolean forceRefresh) {
        if (allPlaylists == null) {
            allPlaylists = dbHelper.getPlaylists(forceRefresh);
        }
        return allPlaylists;
    }

    /**
     * Reads the download service's list directly without using the helper, so dService must be set
     * beforehand.
     */
    public static List<DnInctance> getCurrentDownloadingData(DbHelper dbHelper) {
        return dService.list;
    }

    /**
     * Show the given songs in a dialog list
     */
    public static void showCurrentList(final Context c, List<Song> list) {

        // Shows the songs in a title-less dialog sized to 90% of the screen width. For example, a
        // 1080-pixel-wide screen gives 972.
        final Dialog d = new Dialog(c);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.current_list_layout);
        // Uscreen must be initialized before getWidth is read below.
        Uscreen.Init(c);

        d.findViewById(R.id.bg).getLayoutParams().width = (int) (Uscreen.getWidth() * 0.9);

        RecyclerView recyclerView = d.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(c));

        // The list is handed to the adapter as given, with no copy made here.
        adapter = new Songs_RecyclerAdapter(list, null);
        recyclerView.setAdapter(adapter);
        d.show();

        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancel (back or outside tap) only drops the static reference. Dismissal, which
                // follows a cancel, detaches the adapter below.
                adapter = null;
            }
        });
        // Clearing the list runs the adapter's onDetachedFromRecyclerView, which unregisters its
        // global listeners.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                recyclerView.setAdapter(null);
            }
        });
    }

    /**
     * Asks for a title. An empty title only shows a toast and leaves the dialog open.
     */
    public static void showCreatePlaylistDialog(final Context c) {
        final Dialog d = new Dialog(c);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.create_playlist_layout);
        d.show();

        final EditText title = d.findViewById(R.id.title);

        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create the playlist with default icon :
                String text = title.getText().toString();
                if (text.length() == 0) {
                    Toast.makeText(c, R.string.title_empty, Toast.LENGTH_LONG).show();
                } else {
                    Playlist playlist = new Playlist(text, "Mixed", "", -1, "#a8463b54");
                    playlist.icon = R.drawable.ic_playlist_normal2;
                    playlist.createdByUser = true;

                    // A failure loading or adding to the cache is swallowed, so the playlist is
                    // still written to the database and the dialog still closes.
                    try {
                        if (allPlaylists == null)
                            allPlaylists = DbHelper.getInstance(c).getPlaylists(false);
                        allPlaylists.add(playlist);
                    } catch (Exception e) {

                    }

                    // Saved after the cache add, so a loaded cache shows the new playlist even
                    // before the write.
                    playlist.postToDb(DbHelper.getInstance(c));

                    d.dismiss();
                }
            }
        });
    }

    /**
     * show options on playlist
     */
    public static void showPlaylistOptionsDialog(final Context context, final Playlist playlist) {

        // Offers play, clear, delete and download for a playlist. Which buttons appear depends on
        // the playlist's type and on Config.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pl_options_layout);
        dialog.show();

        RelativeLayout delete = dialog.findViewById(R.id.remove);
        RelativeLayout clear = dialog.findViewById(R.id.clear);
        RelativeLayout download = dialog.findViewById(R.id.download);

        dialog.findViewById(R.id.textView4).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });


        // Only the first matching branch applies. The favorite and general checks are reached only
        // by user-created playlists that are not download playlists. For example, a user-created
        // general playlist loses clear, delete and download, while one not created by the user
        // only loses clear and delete.
        if (playlist.isDownloadPlaylistType) {
            download.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        } else if (!playlist.createdByUser) {
            clear.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        } else if (playlist.isFavoritePlaylistType) {
            delete.setVisibility(View.GONE);
        } else if (playlist.isGeneralPlaylist) {
            clear.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
        }


        dialog.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the first song, with the whole playlist as the queue. An empty or null
                // song list only shows a toast.
                if (playlist.songs != null && playlist.songs.size() > 0) {
                    getGlobalEvent().myCallback(new songData(playlist.songs.get(0), playlist, playlist.songs), songSelectedToPlay);
                } else
                    Toast.makeText(context, R.string.playlist_empty, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog closes before the confirm dialog opens. Deletion happens only
                // on confirm.
                dialog.dismiss();
                //confirm Delete :
                String msg = context.getString(R.string.dele_playlist_msg);
                String title = context.getString(R.string.delete_playlist) + playlist.title;
                Globals.showConfirmDialog(title, msg, "YES", "Cancel", context, new EventHandler() {
                    @Override
                    public void callback(Event obj) {
                        // delete
                        playlist.Delete(DbHelper.getInstance(context), true);
                        // successful toast :
                        Globals.showDoneDialog(context.getString(R.string.done), context.getString(R.string.playlist_deleted), context.getString(R.string.ok), context);
                    }
                }, null);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = context.getString(R.string.all_song_remove_msg);
                // The download playlist gets its own warning text, since clearing it concerns
                // downloaded files.
                if (playlist.isDownloadPlaylistType) {
                    msg = context.getString(R.string.all_song_remove_msg2);
                }
                String title = context.getString(R.string.clear_playlist) + playlist.title;
                Globals.showConfirmDialog(title, msg, context.getString(R.string.yes), context.getString(R.string.cancel), context, new EventHandler() {
                    @Override
                    public void callback(Event obj) {
                        //clear playlist :
                        playlist.clearSongs(DbHelper.getInstance(context), true);
                        // done toast :
                        Globals.showDoneDialog(context.getString(R.string.done), context.getString(R.string.pl_cleared), context.getString(R.string.ok), context);

                    }
                }, null);
                // Dismisses the options dialog after showing the confirm, which stays on screen
                // and runs the clear only on confirm.
                dialog.dismiss();
            }
        });

        // In blocked or listen-only mode the button is hidden and gets no listener.
        if (Config.blocked || Config.listenOnly)
            download.setVisibility(View.GONE);
        else
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts one download request per song, then a single interstitial request. For
                    // example, a playlist of 4 songs gives 4 download events and 1 interstitial
                    // event.
                    for (int i = 0; i < playlist.songs.size(); i++) {
                        getGlobalEvent().myCallback(playlist.songs.get(i), songSelectedforDownload);
                    }
                    getGlobalEvent().myCallback(null, requestInterstitial);
                    dialog.dismiss();
                }
            });
    }

    /**
     * Show Feed Back Dialog
     */
    public static void showFeedBackDialog(final Context context) {
        // Collects a 1-to-5 star rating, an email and a text, and sends them in one request.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback_layout);
        dialog.show();


        final ImageView start1 = dialog.findViewById(R.id.start1);
        final ImageView start2 = dialog.findViewById(R.id.start2);
        final ImageView start3 = dialog.findViewById(R.id.start3);
        final ImageView start4 = dialog.findViewById(R.id.start4);
        final ImageView start5 = dialog.findViewById(R.id.start5);

        final TextView email = dialog.findViewById(R.id.email);
        final TextView feedback = dialog.findViewById(R.id.feedback);

        Button cancel = dialog.findViewById(R.id.cancel);
        Button send = dialog.findViewById(R.id.send);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the message as the rating, then " stars :", then the text. For example, 4
                // stars and "Nice" give "4 stars :Nice".
                String messsage = starsChoosed + " stars :" + ((EditText) dialog.findViewById(R.id.feedback)).getText().toString();
                String email = ((EditText) dialog.findViewById(R.id.email)).getText().toString();

                // Only the feedback text must be non-empty; the email may be blank.
                if (feedback.getText().length() > 0) {

                    // The request runs asynchronously with an empty callback, so its result and
                    // any error are ignored. The dialog closes and the thank-you alert shows
                    // without waiting for the reply.
                    Ion.with(context)
                            .load("https://www.feedback-host.example/UAnalytics/RegisterReview.php")
                            .addQuery("p", context.getPackageName())
                            .addQuery("e", email)
                            .addQuery("uid", "1")
                            .addQuery("f", messsage)
                            .asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {

                                }
                            });

                    dialog.dismiss();

                    SweetAlertDialog alertDialog = new SweetAlertDialog(context);
                    alertDialog.setTitleText(context.getString(R.string.sent));
                    alertDialog.setContentText(context.getString(R.string.thanks_feedback));
                    alertDialog.show();
                    alertDialog.changeAlertType(2);


                } else
                    Toast.makeText(context, R.string.feedback_empty, Toast.LENGTH_LONG).show();
            }
        });


        // Resets before the star listeners are set, so a rating from an earlier dialog does not
        // carry over.
        starsChoosed = -1;

        // Each star fills itself and every star before it, empties the ones after, and records its
        // position in starsChoosed.
        start1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star2);
                start3.setImageResource(R.drawable.ic_star2);
                start4.setImageResource(R.drawable.ic_star2);
                start5.setImageResource(R.drawable.ic_star2);
                starsChoosed = 1;

            }
        });

        start2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star);
                start3.setImageResource(R.drawable.ic_star2);
                start4.setImageResource(R.drawable.ic_star2);
                start5.setImageResource(R.drawable.ic_star2);
                starsChoosed = 2;
            }
        });

        start3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star);
                start3.setImageResource(R.drawable.ic_star);
                start4.setImageResource(R.drawable.ic_star2);
                start5.setImageResource(R.drawable.ic_star2);
                starsChoosed = 3;
            }
        });

        start4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star);
                start3.setImageResource(R.drawable.ic_star);
                start4.setImageResource(R.drawable.ic_star);
                start5.setImageResource(R.drawable.ic_star2);
                starsChoosed = 4;
            }
        });

        start5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star);
                start3.setImageResource(R.drawable.ic_star);
                start4.setImageResource(R.drawable.ic_star);
                start5.setImageResource(R.drawable.ic_star);
                starsChoosed = 5;
            }
        });
    }


    /**
     * Builds the per-song options dialog. Each button's visibility depends on where the song is
     * listed and whether it is local, downloaded or online.
     */
    public static void showSongOptionsDialog(final Context context, final Song song, final Playlist playlist) {

        Globals.songInSpot = song;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.song_options_layout);
        dialog.show();

        RelativeLayout delete = dialog.findViewById(R.id.remove);
        RelativeLayout play = dialog.findViewById(R.id.play);
        RelativeLayout download = dialog.findViewById(R.id.download);
        RelativeLayout share = dialog.findViewById(R.id.share);
        RelativeLayout favorite = dialog.findViewById(R.id.favorite);
        final RelativeLayout add = dialog.findViewById(R.id.add);
        RelativeLayout link = dialog.findViewById(R.id.link);

        // Hidden by default. Below, it is shown only for a song in the download playlist or one
        // already downloaded.
        share.setVisibility(View.GONE);

        // Without a playlist, a local song hides download and link, and an online song hides
        // delete.
        if (playlist == null) {
            if (song.isLocalMusic) {
                download.setVisibility(View.GONE);
                link.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.GONE);
            }
        } else {
            if (!playlist.createdByUser) delete.setVisibility(View.GONE);
            if (playlist.isDownloadPlaylistType
                    || song.downloaded) {
                download.setVisibility(View.GONE);
                share.setVisibility(View.VISIBLE);
            }

            if (playlist.isFavoritePlaylistType) favorite.setVisibility(View.GONE);
            // Checked after the rules above, so for the non-user playlist with id 3 it overrides
            // them. That list shows delete and hides download, share, favorite and add.
            if (playlist != null && playlist.id == 3 && !playlist.createdByUser) {
                download.setVisibility(View.GONE);
                share.setVisibility(View.GONE);
                delete.setVisibility(View.VISIBLE);
                favorite.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
            }
            if (song.isLocalMusic) {
                download.setVisibility(View.GONE);
            }
        }
        // Local songs never get the link button, with or without a playlist.
        if (song.isLocalMusic) {
            link.setVisibility(View.GONE);
        }


        // In blocked or listen-only mode the download button is hidden and gets no listener.
        if (Config.blocked || Config.listenOnly) download.setVisibility(View.GONE);
        else download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGlobalEvent().myCallback(song, songSelectedforDownload);
                getGlobalEvent().myCallback(null, requestInterstitial);
                dialog.dismiss();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the song to PlaylistSelector as an intent extra, so Song must be a type
                // putExtra accepts.
                context.startActivity(new Intent(context, PlaylistSelector.class).putExtra("song", song));
                dialog.dismiss();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Song> songs;
                // With no playlist, the queue is a one-song list. Otherwise the playlist's own
                // list becomes the queue.
                if (playlist == null) {
                    songs = new ArrayList<>();
                    songs.add(song);
                } else songs = playlist.songs;
                getGlobalEvent().myCallback(new songData(song, playlist, songs), songSelectedToPlay);
                dialog.dismiss();
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null favorites playlist only shows an error toast asking for a restart.
                Playlist playlistFav = getFavoritePlaylist(DbHelper.getInstance(context));
                if (playlistFav != null) {
                    playlistFav.addSong(song, true, DbHelper.getInstance(context), true, true);
                } else {
                    Toast.makeText(context, R.string.erro_restart, Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The options dialog closes right after the confirm opens. The work below runs
                // only on confirm.
                Globals.showConfirmDialog(context.getString(R.string.delete_song), context.getString(R.string.song) + song.title + context.getString(R.string.delete_song_msg),
                        context.getString(R.string.yes), context.getString(R.string.cancel)
                        , context, new EventHandler() {
                            @Override
                            public void callback(Event obj) {
                                // A local song is removed through song.remove, and
                                // localSongDeleted is posted only if that returns true. A
                                // non-local song is removed from the playlist, and for id 3 from
                                // the download service too. A non-local song with no playlist has
                                // delete hidden above.
                                if (song.isLocalMusic) {
                                    if (song.remove(context)) {
                                        Globals.showDoneDialog(context.getString(R.string.done), context.getString(R.string.song_deleted), context.getString(R.string.ok), context);
                                        getGlobalEvent().myCallback(song, localSongDeleted);
                                    } else {
                                        Toast.makeText(context, R.string.cant_delete_song, Toast.LENGTH_LONG).show();
                                    }
                                } else if (playlist != null) {
                                    playlist.removeSong(song, true, DbHelper.getInstance(context), true);
                                    if (playlist.id == 3) {
                                        if (dService != null) dService.removeSong(song);
                                    }
                                    // done toast :
                                    Globals.showDoneDialog(context.getString(R.string.done), context.getString(R.string.song_deleted), context.getString(R.string.ok), context);
                                }
                            }
                        }, null);

                dialog.dismiss();
            }
        });
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is Config.songsLink followed directly by the song's SongId.
                openLink(context, Config.songsLink + song.SongId);
                dialog.dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes a single song through shareSongsFilter, which decides between sharing the
                // file and sharing the app.
                shareSongsFilter(context, java.util.Collections.singletonList(song));
                dialog.dismiss();
            }
        });
    }

    /**
     * Plays Bulk songs
     */
    public static void playBulkSongs(List<Song> songs, Context context) {
        // Starts the first song with the whole list as the queue and no playlist. A null or empty
        // list only shows a toast.
        if (songs == null || songs.size() == 0) {
            Toast.makeText(context, R.string.list_empty, Toast.LENGTH_LONG).show();
        } else
            getGlobalEvent().myCallback(new songData(songs.get(0), null, songs), songSelectedToPlay);
    }

    /**
     * A null or malformed color falls back to defaultColor, which must itself parse, or the
     * exception propagates.
     */
    public static int getColorOrGetDefault(String color, String defaultColor) {

        int parsedColor = 0;

        try {
            parsedColor = Color.parseColor(color);
        } catch (Exception exception) {
            parsedColor = Color.parseColor(defaultColor);
        }
        return parsedColor;
    }

    public static void changeShuffleTo(int newstate, Context context) {

        // Saved as a string, such as 2 becoming "2", before the event is posted, so listeners read
        // the new value.
        getShufflePref().save("" + newstate, context);
        getGlobalEvent().myCallback(null, shuffleChangedEventTag);
    }

    public static void changeRepeatTo(int newRepeatState, Context context) {

        getRepeatPref().save("" + newRepeatState, context);
        getGlobalEvent().myCallback(null, repeatChangedEventTag);
    }

    /**
     * Any active network counts as connected. Only the presence of network info is checked.
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Each call wraps the same preference key in a new UPref.
     */
    public static UPref getRepeatPref() {
        return new UPref(Preferences.repeatPref);
    }

    public static UPref getShufflePref() {
        return new UPref(Preferences.shufflePref);
    }

    /**
     * Tries the store app's market scheme first and falls back to the web page when no app handles
     * it. NEW_TASK lets a non-Activity context start either one.
     */
    public static void openAppFromStore(Context context, String packagename) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Has no ActivityNotFoundException handling, so a URL no app can open throws to the caller.
     */
    public static void openLink(Context c, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    /**
     * Same store-app-then-web fallback as openAppFromStore, for a developer page.
     */
    public static void openDev(Context c, String dev) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + dev));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + dev));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }
    }

    /**
     * Starts the send intent directly, without a chooser or NEW_TASK, so c should be an Activity.
     */
    public static void sharetext(Context c, String text) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.setType("text/plain");
        c.startActivity(i);
    }


    /**
     * Show Confirm Dialog
     * <p/>
     * positiveHandler is called when the confirm button is pressed,
     * onCancel when the dialog is cancelled.
     */
    public static void showConfirmDialog(String title, String msg, String positiveButtonName,
                                         String negativeButtonName, final Context c,
                                         final EventHandler positiveHandler,
                                         final EventHandler onCancel) {

        // positiveHandler and onCancel both receive a null Event, and the alert is dismissed
        // before either runs.
        final SweetAlertDialog alert = new SweetAlertDialog(c, SweetAlertDialog.WARNING_TYPE);

        alert.setTitleText(title)
                .setContentText(msg)
                .setCancelText(negativeButtonName)
                .setConfirmText(positiveButtonName)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        alert.dismiss();
                        if (onCancel != null) onCancel.callback(null);
                    }
                });
        alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                alert.dismiss();
                if (positiveHandler != null) positiveHandler.callback(null);
            }
        });
        alert.show();
    }


    /**
     * Notified by refillStars with an Event whose payload is the chosen star count.
     */
    static EventHandler ratingPostedHandler;

    /**
     * Fills the first starts stars, with animations starting 100 ms apart. For example, starts 3
     * fills s1 to s3 at offsets 0, 100 and 200. s1 is filled even for 0 or 1. The rating row then
     * fades and slides half a screen left while ok slides in from the right, both over 150 ms, so
     * Uscreen must be initialized.
     */
    static void refillStars(ImageView s1, ImageView s2, ImageView s3, ImageView s4, ImageView s5,
                            int starts, LinearLayout layout, Button ok) {

        s1.setImageResource(R.drawable.ic_star_full);
        s2.setImageResource(R.drawable.ic_star_empty);
        s3.setImageResource(R.drawable.ic_star_empty);
        s4.setImageResource(R.drawable.ic_star_empty);
        s5.setImageResource(R.drawable.ic_star_empty);

        animatRateIcon(s1, 0);

        if (starts >= 2) {
            s2.setImageResource(R.drawable.ic_star_full);
            animatRateIcon(s2, 100);
        }

        if (starts >= 3) {
            s3.setImageResource(R.drawable.ic_star_full);
            animatRateIcon(s3, 200);
        }

        if (starts >= 4) {
            s4.setImageResource(R.drawable.ic_star_full);
            animatRateIcon(s4, 300);
        }

        if (starts == 5) {
            s5.setImageResource(R.drawable.ic_star_full);
            animatRateIcon(s5, 400);
        }

        layout.animate().alpha(0).translationX(-Uscreen.getWidth() / 2).setDuration(150).start();
        ok.setAlpha(0);
        ok.setVisibility(View.VISIBLE);
        ok.setTranslationX(Uscreen.getWidth());
        ok.animate().alpha(1).translationX(0).setDuration(150).start();

        if (ratingPostedHandler != null) ratingPostedHandler.callback(new Event("azaz", starts));
    }

    /**
     * Loads the star animation and delays its start by offset milliseconds.
     */
    static void animatRateIcon(ImageView icon, int offset) {
        Animation anime = AnimationUtils.loadAnimation(icon.getContext(), R.anim.start_animation);
        anime.setStartTime(offset);
        anime.setStartOffset(offset);
        icon.startAnimation(anime);
    }

    /**
     * Show Done Dialog
     */
    public static void showDoneDialog(String title, String msg, String ok, Context c) {

        // Success-style alert with one confirm button, which just closes it.
        new SweetAlertDialog(c, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title).setContentText(msg).setConfirmText(ok).show();
    }

    /**
     * In blocked or listen-only mode it skips the dialog and calls playh at once, so playh must be
     * non-null there. Otherwise it offers play or download, and cancel runs cancelHandler.
     */
    public static void showSongAction(final Context c, final EventHandler playh, final EventHandler downloadh, final EventHandler cancelHandler) {

        if (Config.blocked || Config.listenOnly) {
            playh.callback(null);
            return;
        }
        final Dialog dalog = new Dialog(c);
        dalog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dalog.setContentView(R.layout.song_action_layout);
        dalog.show();

        dalog.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playh != null) {
                    playh.callback(null);
                }
                dalog.dismiss();

            }
        });
        dalog.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadh != null) {
                    downloadh.callback(null);
                }
                dalog.dismiss();
            }
        });
        dalog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelHandler != null) cancelHandler.callback(null);
            }
        });

        // don't show this again ...

        if (PrefLoader.LoadPref(Preferences.songClickActionPref, c) == 1) {
            // A saved value of 1 means the user already ticked the box, so it is hidden. Ticking
            // saves "1" and unticking saves "0".
            dalog.findViewById(R.id.dontShowAgain).setVisibility(View.GONE);
        } else {

            CheckBox check = dalog.findViewById(R.id.dontShowAgain);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefLoader.SavePref(Preferences.songClickActionPref, isChecked ? "1" : "0", c);
                }
            });
        }
    }

    /**
     * Does nothing in blocked or listen-only mode. Otherwise it opens the download folder path
     * with a generic application type and no fallback if nothing handles it.
     */
    public static void openFolder(Context context) {

        if (Config.blocked || Config.listenOnly) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(Config.getDownloadFolderPath());
        intent.setDataAndType(uri, "application/*");
        context.startActivity(intent);
    }

    public static void shareSongsFilter(final Context context, final List<Song> songs) {

        if (songs == null || songs.size() == 0) {
            Toast.makeText(context, R.string.no_song_selected, Toast.LENGTH_LONG).show();
            return;
        }

        DbHelper db = DbHelper.getInstance(context);

        int onlineCount = 0, localCount = 0;
        for (int i = 0; i < songs.size(); i++) {
            Song s = songs.get(i);
            // Local files and songs DbHelper reports as downloaded both count as shareable files.
            if (s.isLocalMusic || s.isDownloaded(db)) {
                localCount++;
            } else onlineCount++;
        }


        // Counts of local or downloaded songs and online-only songs pick the path. For
        // example, 3 songs with 2 downloaded counts as mixed, so the user picks between sharing
        // the songs and sharing the app.
        if (localCount > 0 && onlineCount == 0) {
            shareSongs(context, songs);
        } else if (onlineCount > 0 && localCount == 0) {
            // Only online songs: no file can be sent, so the dialog offers to share the app's
            // store link instead.
            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText(context.getString(R.string.share_app));
            sweetAlertDialog.setConfirmText(context.getString(R.string.share)).setCancelText(context.getString(R.string.cancel))
                    .setContentText(context.getString(R.string.song_available_online)).setCancelable(true);
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    sharetext(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                }
            }).show();
        } else {
            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText(context.getString(R.string.share_songs));
            // Mixed case: confirm shares the app link, while the cancel button, labelled share
            // songs, shares the files that exist.
            sweetAlertDialog.setConfirmText(context.getString(R.string.share_app)).setCancelText(context.getString(R.string.share_songs))
                    .setContentText(context.getString(R.string.share_option)).setCancelable(true);
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    shareSongs(context, songs);
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    sharetext(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                }
            }).show();
        }
    }

    /**
     * Sends the files of local or downloaded songs in one multi-item intent and skips online-only
     * songs.
     */
    public static void shareSongs(Context context, List<Song> songs) {

        if (songs == null || songs.size() == 0) {
            Toast.makeText(context, R.string.no_song_selected2, Toast.LENGTH_LONG).show();
        } else {

            DbHelper db = DbHelper.getInstance(context);

            ArrayList<Uri> filesToShare = new ArrayList<>();
            int localCount = 0;
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                if (song.isLocalMusic || song.isDownloaded(db)) {
                    localCount++;
                    filesToShare.add(Uri.fromFile(new File(song.getFilePath())));
                }
            }
            if (localCount == 0) {
                Toast.makeText(context, R.string.share_msg2, Toast.LENGTH_LONG).show();
            } else {

                // A partial share shows the count actually sent. For example, 5 songs with 3 on
                // the device give a toast ending in 3 and share 3 files.
                if (localCount < songs.size())
                    Toast.makeText(context, context.getString(R.string.share_only_local) + localCount, Toast.LENGTH_LONG).show();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share Music.");
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToShare);
                context.startActivity(intent);
            }
        }
    }

    public static void showHeadsetDialog(Context c) {
    }

    /**
     * Always returns true, whatever the context.
     */
    public static boolean showRating(Context context) {
        return true;
    }
}
