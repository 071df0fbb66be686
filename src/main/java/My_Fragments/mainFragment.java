/*
 * Shows a two-column grid of explorer playlists, or a status panel when they cannot be shown. Once
 * the view exists, getPlaytlists either reuses the list Globals returns or fetches and parses one
 * over the network. It then calls showPlaylistsList and updateLaytout to switch between the grid
 * (layer2) and the icon-and-message panel (layer1). The refresh button reruns the same path, and
 * fetched lists are stored in Globals.ExplorerPlaylist, so they outlive this fragment.
 */
package My_Fragments;

import Db_Utils.DbHelper;

import IxbeNex.Playlist_RecyclerAdapter;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.PlaylistParser;

import MyUtils.Uscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BraroTro.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.ion.Ion;

import java.util.List;
import java.util.Locale;

public class mainFragment extends MyBaseFragment {
    RecyclerView recycler;
    ImageView statusIcon;
    TextView statusText;
    RelativeLayout layer1;
    NestedScrollView layer2;

    public static mainFragment getInstance() {
        mainFragment fragment = new mainFragment();
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs when the fragment itself is destroyed, which Android does after onDestroyView
        // has already detached the adapter.
        DbHelper.destroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the grid runs the adapter's onDetachedFromRecyclerView, which unregisters its
        // global listeners.
        recycler.setAdapter(null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main,container,false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler=view.findViewById(R.id.recyclerView);
        // False tells the RecyclerView that adapter changes may change its own size, so it lays
        // itself out again on each change.
        recycler.setHasFixedSize(false);
        layer1=view.findViewById(R.id.layer1);
        layer2=view.findViewById(R.id.layer2);
        statusIcon=view.findViewById(R.id.statusIcon);
        statusText=view.findViewById(R.id.statusInfo);

        // Both layers start hidden, so nothing shows until getPlaytlists picks a state; a list
        // Globals already returns switches to state 1 at once.
        updateLaytout(0);
        getPlaytlists();
        View refresh=view.findViewById(R.id.refresh);
        // Refresh reruns the whole lookup; when Globals already returns a list, no request is made
        // and the grid is simply rebuilt from it.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             getPlaytlists();
            }
        });
        int width=Uscreen.getWidth()/10;


    }

public void showPlaylistsList(List<Playlist> list){
    // A fresh layout manager and adapter are built on each call; setting the new adapter detaches
    // the previous one, so repeated refreshes don't leave its global listeners registered.
    GridLayoutManager layoutManager=new GridLayoutManager(getContext(),2);
    recycler.setLayoutManager(layoutManager);
    Playlist_RecyclerAdapter adapter=new Playlist_RecyclerAdapter(list);
    recycler.setAdapter(adapter);

}

    void getPlaytlists(){
        // A non-null list here skips the network entirely; null falls through to the connectivity
        // check.
        List<Playlist> list=Globals.getExplorerPlaylist();
        if(list !=null){
            showPlaylistsList(list);
            updateLaytout(1);
        }

        else if(Globals.isNetworkConnected(getContext())){
            // This is the default locale's language name as shown in that locale, such as
            // "English" for an English locale, and it is sent as the lang query parameter.
            String lang= Locale.getDefault().getDisplayLanguage();
            // noCache makes Ion go to the network rather than reuse a cached response; the body is
            // decoded as UTF-8 and handled in onCompleted.
            Ion.with(this).load("http://playlists.example/musicApp/explor.php")
                    .addQuery("lang",lang).noCache()
                    .asString(Charsets.UTF_8)
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String s) {
                            // There are three outcomes: a parsed list is stored in Globals and
                            // shown (state 1); a null parse result means the body gave no
                            // playlists (state 3); an exception means the request itself failed
                            // (state 2).
                            if(e==null){
                                List<Playlist> list=PlaylistParser.parsePlaylists(s);
                                if(list !=null){
                                    Globals.ExplorerPlaylist=list;
                                    showPlaylistsList(list);
                                    updateLaytout(1);

                                }
                                else{
                                    updateLaytout(3);
                                }
                            }
                            else{
                                e.printStackTrace();
                                updateLaytout(2);
                            }
                        }
                    });

        }
        else {
            // With no connection, no request is sent and the no-internet message is shown (state
            // 4).
            updateLaytout(4);
        }
    }
    /**
     * State 0 hides both layers, 1 shows the grid, and 2, 3 and 4 show the status panel for
     * request failure, parse failure and no connection. Only 2 to 4 set the icon and text, and any
     * other value changes nothing.
     */
    void updateLaytout(int state){
        if(state==0){
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.GONE);

        }
        else if(state==1){
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.VISIBLE);
        }
        else if(state==2){
            statusIcon.setImageResource(R.drawable.ic_internet);
            statusText.setText(R.string.internet_error);
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
        }
        else if(state==3){
            statusIcon.setImageResource(R.drawable.ic_error);
            statusText.setText(R.string.error_try_again);
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
        }
        else if(state==4){
            statusIcon.setImageResource(R.drawable.ic_internet);
            statusText.setText(R.string.no_internet);
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
        }
    }



    //header view

    void setUpHeaderView(Playlist myobj){
        Ion.with(getContext()).load(myobj.cover).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {


            }
        });

    }




}
