/*
 * Shows the stored playlists in a vertical RecyclerView and opens the create-playlist dialog from
 * the create button. onViewCreated builds the adapter from Globals.getPlaylists over the database
 * helper and listens for the playlist-created tag so the list redraws. onDestroyView detaches the
 * adapter again. recycler is set only in onViewCreated, so onDestroyView relies on the view having
 * been created first.
 */
package My_Fragments;

import All_Events.Event;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.Playlist_user_RecyclerAdapter;

import MyClasses.Globals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.BraroTro.R;

/**
 * Lists the stored playlists with their song counts, and creates new ones.
 */
public class userLibraryFragment extends MyBaseFragment {
    RecyclerView recycler;
    Playlist_user_RecyclerAdapter adapter;

    /**
     * Takes no arguments, so each call gives a fresh fragment with nothing to restore.
     */
    public static userLibraryFragment getInstance() {
        userLibraryFragment fragment = new userLibraryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_user_library,container,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the list runs the adapter's onDetachedFromRecyclerView, which unregisters its
        // global listeners.
        recycler.setAdapter(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler=view.findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is handed the list as getPlaylists returns it, so later changes to that list
        // show once the adapter is notified.
        adapter=new Playlist_user_RecyclerAdapter(Globals.getPlaylists(DbHelper.getInstance(getContext()),true));
        recycler.setAdapter(adapter);

        view.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showCreatePlaylistDialog(getContext());
            }
        });
        // The dialog has already put the new playlist into Globals.allPlaylists, the list shown
        // here.
        listen(Globals.PlaylistCreatedEventTag, new EventHandler() {
            @Override
            public void callback(Event event) {
                // Redraws every row, since the handler is not told where the new playlist sits in
                // the list.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
