/*
 * Screen that lists playlists and returns the one the user taps. A tap first adds the song from
 * the "song" intent extra, if one was given, then finishes with RESULT_OK and the playlist id
 * under "result". Back finishes with RESULT_CANCELED. The create row opens the shared
 * create-playlist dialog, and the list refreshes when the global playlist-created event fires.
 */
package app.BraroTro;

import All_Events.Event;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.Playlist_mini_RecyclerAdapter;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PlaylistSelector extends MyBaseActivity {


    /**
     * Null when the caller only wants the chosen id, as PlaylistViewerActivity does when it starts
     * this screen without the extra.
     */
    Song song;


    Playlist_mini_RecyclerAdapter adapter;
    RecyclerView recycler;
    RelativeLayout createHolder;
    ImageView createIcon;
    TextView createText;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_selector);
        song=(Song) getIntent().getSerializableExtra("song");

        recycler=findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Both handlers below are registered through listen, so they are dropped when this screen
        // is destroyed.
        adapter=new Playlist_mini_RecyclerAdapter(Globals.getPlaylists(DbHelper.getInstance(this),true));
        recycler.setAdapter(adapter);

        // A song handed in the intent is added here; otherwise the caller adds its selected songs
        // to the playlist id it gets back.
        listen(adapter.getSelectEventTag(), new EventHandler() {
            @Override
            public void callback(Event e) {
                Playlist playlist=(Playlist) e.obj;
                if(song!=null) playlist.addSong(song,true,DbHelper.getInstance(PlaylistSelector.this),true,true);
                // PlaylistViewerActivity reads this value with getIntExtra and default -1, so any
                // id that is not an int comes back as -1.
                setResult(RESULT_OK,new Intent().putExtra("result",playlist.id));
                finish();
            }
        });

        createHolder=findViewById(R.id.createHolder);
        createHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showCreatePlaylistDialog(PlaylistSelector.this);
            }
        });
        // The dialog has already put the new playlist into Globals.allPlaylists, the list shown
        // here.
        listen(Globals.PlaylistCreatedEventTag, new EventHandler() {
            @Override
            public void callback(Event e) {
                adapter.notifyDataSetChanged();
            }
        });
    }



    @Override
    public void onBackPressed() {

            // An empty intent with RESULT_CANCELED separates a dismissal from a pick.
            // PlaylistViewerActivity acts only on RESULT_OK.
            setResult(RESULT_CANCELED,new Intent());
           finish();
    }
}
