/*
 * Shows two lists: songs currently being downloaded in recyclerView and finished downloads in
 * downloadRecyclerView. onCreate registers listeners for global song-removed and download-finished
 * events, and each one calls bindData. bindData reloads both playlists from DbHelper, replaces
 * both adapters and then calls setupSongsOptions, which wires the play, delete and download bar to
 * the songs selected in downloadedAdapter. That bar is visible only while downloadedAdapter is in
 * select mode, and the back key leaves select mode before it closes the activity.
 */
package app.BraroTro;

import All_Events.Event;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.SongsDownloading_RecyclerAdapter;
import IxbeNex.Songs_RecyclerAdapter;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import MyUtils.Uscreen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

public class dnActivityViewer extends MyBaseActivity {
    RecyclerView recyclerView,downloadRecyclerView;
    SongsDownloading_RecyclerAdapter downloadingAdapter;
    Songs_RecyclerAdapter downloadedAdapter;
    Playlist playlist;
    LinearLayout optionsHolder;
    RelativeLayout play, delete,add,download;

    ImageView playIcon, deleteIcon,addIcon,downloadIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("DownloadActivity");
        this.setContentView(R.layout.activity_downloading_viewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView=findViewById(R.id.recyclerView);
        downloadRecyclerView=findViewById(R.id.downloadedRecyclerView);

        // Nested scrolling is turned off on both lists, so neither list handles nested scroll
        // gestures on its own.
        recyclerView.setNestedScrollingEnabled(false);
        downloadRecyclerView.setNestedScrollingEnabled(false);


        // Both handlers call bindData, so every removal or finished download reloads both
        // playlists from the database and swaps in new adapters rather than patching the old ones.
        listen(Globals.SongRemovedEventTag, new EventHandler() {
            @Override
            public void callback(Event e) {
                bindData();
            }
        });

        listen(Globals.songDownloadFinishedEventTag, new EventHandler() {
            @Override
            public void callback(Event e) {
                bindData();
            }
        });

        // This call must come after both findViewById calls, because bindData sets layout managers
        // and adapters on those views.
        bindData();
    }



    /**
     * Called on creation and again after a song is removed or a download finishes. It builds new
     * adapters each time, so any selection in the old downloadedAdapter is discarded.
     */
    private void bindData() {
        // The playlist field is replaced on every bind, so setupSongsOptions and the delete
        // handler always work on the most recently loaded copy.
        playlist = Globals.getDownloadPlaylist(DbHelper.getInstance(dnActivityViewer.this));
        List<Song> downloadedSongs=Globals.getDownloadPlaylist(DbHelper.getInstance(dnActivityViewer.this)).songs;

        Log.e("tag12","downloadedSongs "+downloadedSongs.size());

        // downloadedAdapter lists finished downloads in downloadRecyclerView; downloadingAdapter
        // lists active downloads in recyclerView.
        downloadedAdapter=new Songs_RecyclerAdapter(downloadedSongs,playlist);
        downloadingAdapter = new SongsDownloading_RecyclerAdapter(Globals.getCurrentDownloadingData(DbHelper.getInstance(this)), Globals.getDownloadingPlaylist(DbHelper.getInstance(dnActivityViewer.this)), dnActivityViewer.this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LinearLayoutManager downloadedLayoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        downloadRecyclerView.setLayoutManager(downloadedLayoutManager);
        recyclerView.setAdapter(downloadingAdapter);
        downloadRecyclerView.setAdapter(downloadedAdapter);
        // setupSongsOptions needs downloadedAdapter and playlist to be set already. Because it
        // runs on every bind, its click listeners and the select-mode listener are attached again
        // to each new adapter.
        setupSongsOptions();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the list runs downloadedAdapter's onDetachedFromRecyclerView, which unregisters
        // its global listeners.
        downloadRecyclerView.setAdapter(null);
    }

    @Override
    public void onBackPressed() {
        // While songs are being selected, back only leaves select mode, which also hides
        // optionsHolder through the select-mode event; otherwise the activity closes normally.
        if (downloadedAdapter.selectMode){
            downloadedAdapter.setSelectMode(false);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow closes the activity, and the item is still passed on to super.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    void setupSongsOptions() {
        optionsHolder = findViewById(R.id.optionsHolder);
        optionsHolder.setVisibility(View.GONE);
        play = findViewById(R.id.play);
        delete =  findViewById(R.id.delete);
        add =  findViewById(R.id.add);
        download =  findViewById(R.id.download);
        playIcon =  findViewById(R.id.playIcon);
        deleteIcon =  findViewById(R.id.deleteIcon);
        addIcon =  findViewById(R.id.createIcon);
        downloadIcon =  findViewById(R.id.downloadIcon);

        // The option icons are made square at one twelfth of the screen width; for example, a 1080
        // px wide screen gives 90 px icons.
        int dim = Uscreen.getWidth() / 12;
        playIcon.getLayoutParams().width = dim;
        playIcon.getLayoutParams().height = dim;
        deleteIcon.getLayoutParams().width = dim;
        deleteIcon.getLayoutParams().height = dim;
        addIcon.getLayoutParams().width = dim;
        addIcon.getLayoutParams().height = dim;
        downloadIcon.getLayoutParams().width = dim;
        downloadIcon.getLayoutParams().height = dim;

        // If the playlist was not created by the user, delete is greyed out and disabled. If it
        // was created by the user, download is disabled only when the playlist is of the download
        // type.
        if (!playlist.createdByUser) {
            delete.setAlpha(0.5f);
            delete.setEnabled(false);
        } else {

            if (playlist.isDownloadPlaylistType)
            {
                download.setAlpha(0.5f);
                download.setEnabled(false);
            }
        }

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays all selected songs together and then leaves select mode, which hides the
                // bar.
                Globals.playBulkSongs(downloadedAdapter.getSelected(),dnActivityViewer.this);
                downloadedAdapter.setSelectMode(false);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playlist.createdByUser) {
                    Toast.makeText(dnActivityViewer.this, R.string.cant_edit_pl, Toast.LENGTH_LONG).show();
                } else {
                    // Each selected song is removed from the current playlist through the shared
                    // DbHelper. The adapter then leaves select mode and redraws.
                    List<Song> selected = downloadedAdapter.getSelected();
                    DbHelper dbHelper=DbHelper.getInstance(dnActivityViewer.this);

                    for (int i = 0; i < selected.size(); i++) {
                        playlist.removeSong(selected.get(i),true,dbHelper,true);
                    }
                    downloadedAdapter.setSelectMode(false);
                    
                    if (downloadedAdapter != null)
                        downloadedAdapter.notifyDataSetChanged();
                }
            }
        });
        
        downloadedAdapter.prefix ="dsnm";

        // The listener is keyed to this adapter's own select-mode tag, so only selection changes
        // in the finished-downloads list toggle the bar.
        listen(downloadedAdapter.getSelectModeChangedTag(), new EventHandler() {
            @Override
            public void callback(Event e) {
                // The action bar is shown only while downloadedAdapter is in select mode.
                if (downloadedAdapter.selectMode) {
                    optionsHolder.setVisibility(View.VISIBLE);
                } else
                    optionsHolder.setVisibility(View.GONE);
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts one global songSelectedforDownload event for each selected song. Select
                // mode is left afterwards even if nothing was selected.
                if (downloadedAdapter.getSelected().size() > 0) {
                    List<Song> list = downloadedAdapter.getSelected();
                    for (int i = 0; i < list.size(); i++) {
                        Globals.getGlobalEvent().myCallback(list.get(i), Globals.songSelectedforDownload);
                    }
                }
                downloadedAdapter.setSelectMode(false);
            }
        });

    }
}
