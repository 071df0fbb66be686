/*
 * Shows song search results in a list and lets the user select songs to play, share, download or
 * add to a playlist. Searches arrive as searchPosted events carrying the query; search sends it to
 * Config.searchLink with Ion, parses the reply into songs and stores them in
 * Globals.searchPlaylist. It then either shows them here through showSongsList or opens them as a
 * playlist in the viewer. Songs_RecyclerAdapter holds the list and the select mode; its
 * select-mode event shows or hides the options bar. Back presses, fragment switches and each
 * option action turn select mode off, and updateLayout switches between prompt, progress, results
 * and message panels.
 */
package My_Fragments;

import All_Events.Event;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.Songs_RecyclerAdapter;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Preferences;
import MyClasses.Song;
import MyClasses.SongsParser;

import MyUtils.UPref;
import MyUtils.Uscreen;

import TheConfig.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.BraroTro.PlaylistSelector;
import app.BraroTro.PlaylistViewerActivity;
import app.BraroTro.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class searchFragment extends MyBaseFragment {
    RecyclerView recycler;
    public RelativeLayout layer1,layer2;
    public RelativeLayout searchHolder2;

    ImageView status;
    ImageView addIcon,deleteIcon,playIcon,downloadIcon;


    TextView statusInfo;
    Button refresh;
    ProgressBar progressBar;
    /**
     * showSongsList replaces this; the listeners below read the field when they run, so they act
     * on whichever adapter is current at that moment.
     */
    Songs_RecyclerAdapter adapter;
    /**
     * Latest results; search overwrites it with each parsed list, which may be null.
     */
    public List<Song> list;

    LinearLayout optionsHolder;
   RelativeLayout play,delete,add,download,share;
    public static searchFragment getInstance() {
        searchFragment fragment = new searchFragment();
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DbHelper.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search,container,false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This starts from Globals.searchPlaylist, which search sets to every parsed result, so a
        // recreated view shows the last outcome again; null shows the prompt.
        list=Globals.searchPlaylist;
        recycler=view.findViewById(R.id.recyclerView);
        layer1=view.findViewById(R.id.layer1);
        layer2=view.findViewById(R.id.layer2);
        searchHolder2=view.findViewById(R.id.searchHolder2);

        status=view.findViewById(R.id.statusIcon);
        progressBar=view.findViewById(R.id.progressBar);
        progressBar=view.findViewById(R.id.progressBar);
        statusInfo=view.findViewById(R.id.statusInfo);
        refresh=view.findViewById(R.id.refresh);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before setupSongsOptions, which subscribes to its select-mode tag
        // and reads it in the option listeners. It is set on the list, so replacing or clearing it
        // there unregisters its global listeners.
        adapter=new Songs_RecyclerAdapter(list,null);
        recycler.setAdapter(adapter);
        // This must run before showSongsList, since updateLayout states 0 and 1 use optionsHolder,
        // which is only looked up in setupSongsOptions.
        setupSongsOptions(view);
        // This replaces the adapter just created with another for the same list, keeps its Id if
        // non-empty, and picks the panel from the list's size.
        showSongsList(list);

        manageBackPressed();



        // Tapping the status icon posts a selectSearchInput event with no payload.
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.getGlobalEvent().myCallback(null,Globals.selectSearchInput);
            }
        });
        // The event object is the query string; it is cast and passed straight to search.
        listen(Globals.searchPosted, new EventHandler() {
            @Override
            public void callback(Event event) {
                Log.e("tag10","searchPosted catched");
             search((String)event.obj);
            }
        });
        listen(Globals.selectedFragmentChanged, new EventHandler() {
            @Override
            public void callback(Event event) {
                // Switching fragments drops any selection, but select mode is only turned off when
                // it is on.
                if(adapter.selectMode){
                    adapter.setSelectMode(false);
                }
            }
        });






    }
    /**
     * State 0 is the "Tap to search" prompt with the options bar hidden, and 1 hides both layers
     * and shows progress. 2 is no connection, 3 a failed request, 4 the results list and 5 no
     * songs found. States 2 to 5 leave the options bar as it was; state 1 leaves icon, text and
     * refresh unchanged, and other values change nothing.
     */
    void updateLayout(int state){
        if (state==0){
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            status.setImageResource(R.drawable.ic_search_);
            statusInfo.setText("Tap to search");
            refresh.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            optionsHolder.setVisibility(View.GONE);
        }
        else if (state==1){
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            optionsHolder.setVisibility(View.GONE);
        }
        else if(state==2){
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            status.setImageResource(R.drawable.ic_search_);
            statusInfo.setText("Error: No internet Connection");
            refresh.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        else if(state==3){
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            status.setImageResource(R.drawable.ic_search_);
            statusInfo.setText("Something went wrong, Try again");
            refresh.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);

        }
       else if(state==4){
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
        }
       else if(state==5){
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            status.setImageResource(R.drawable.ic_search_);
            statusInfo.setText("No Song found , Try something else");
            refresh.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
        }



    }

    void search(String query){
        Log.e("tag10","search called");
        boolean blocked= Config.blocked;
        // Only non-empty queries are posted as analytics events; the request below is sent either
        // way.
        if(query !=null && query.length()>0){
            Globals.getGlobalEvent().myCallback(query,Globals.sendAnalyticsEvent);
        }

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The progress state hides the old list and any message while the request is pending.
        updateLayout(1);
        // The stored search-count preference is sent as size, and the app's package name as p.
        String size=new UPref(Preferences.searchCountPref).getStringValue(getContext());
        Ion.with(this).load(Config.searchLink)
                .addQuery("q",query)
                .addQuery("size",size)
                .addQuery("p",getContext().getPackageName())
                .asString(Charsets.UTF_8)
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String s) {
                        // An exception gives state 3, a null parse gives the prompt, and an empty
                        // list gives state 5; any other list is shown here or as a playlist. list
                        // and Globals.searchPlaylist are overwritten in every case except the
                        // exception, including with null or empty.
                        if(e==null){
                            list= SongsParser.parseSongs(s);
                            Globals.searchPlaylist=list;
                            if(list !=null){
                                if(list.size()>0){
                                    // The flag is one-shot: it is cleared here, so later searches
                                    // open as a playlist unless it is set again.
                                    if(Globals.nextSearchShowInFragment){
                                        Globals.nextSearchShowInFragment=false;
                                        showSongsList(list);
                                    }
                                    else{
                                        // Otherwise the songs go into a Playlist built from
                                        // "Search " plus the query (for the query rain, "Search
                                        // rain") and marked as not created by the user.
                                        final Playlist pl=new Playlist("Search "+query,"","Search "+query,-1,"#fff");
                                        pl.createdByUser=false;
                                        pl.songs=list;

                                        // Opening the viewer is wrapped in a handler passed with
                                        // the requestInterstitial event, so it runs when that
                                        // event's listener calls it back; the fragment then
                                        // returns to the prompt.
                                        Globals.getGlobalEvent().myCallback(new EventHandler() {
                                            @Override
                                            public void callback(Event event) {
                                                PlaylistViewerActivity.showPlaylist(pl,getContext(),null,null,null,true);
                                                updateLayout(0);
                                            }
                                        },Globals.requestInterstitial);
                                    }

                                }

                                else{
                                    updateLayout(5);
                                }


                            }
                            else{
                                updateLayout(0);
                            }
                        }
                        else{
                            e.printStackTrace();
                            updateLayout(3);
                        }
                    }

                });

    }

    public void showSongsList(List<Song> list){
        // A searchResult event with an empty string is posted on every call, before the null
        // check.
        Globals.getGlobalEvent().myCallback("",Globals.searchResult);
        // A null list keeps the current adapter and only shows the prompt.
        if(list==null){
            updateLayout(0);
            return;
        }
        if(list.size()==0){
            updateLayout(5);
        }
        else{

            updateLayout(4);
        }
        // The previous adapter's Id carries over to the new one when non-empty; an empty Id leaves
        // the new adapter's own value.
        String id="";
        if(adapter !=null){
            id=adapter.Id;
        }
        adapter=new Songs_RecyclerAdapter(list,null);

        if(id.length()>0){
            adapter.Id=id;
        }
        recycler.setAdapter(adapter);
        int size=adapter.list.size();

    }


    void setupSongsOptions(View v){

        optionsHolder=v.findViewById(R.id.optionsHolder);
        optionsHolder.setVisibility(View.GONE);
        play=v.findViewById(R.id.play);
        delete=v.findViewById(R.id.delete);
        add=v.findViewById(R.id.add);
        download=v.findViewById(R.id.download);
        share=v.findViewById(R.id.share);
        playIcon=v.findViewById(R.id.playIcon);
        deleteIcon=v.findViewById(R.id.deleteIcon);
        addIcon=v.findViewById(R.id.createIcon);
        downloadIcon=v.findViewById(R.id.downloadIcon);

        // Each option icon becomes a square a twelfth of the screen width, by integer division: a
        // width of 1080 gives 90.
        int iconw=Uscreen.getWidth()/12;
        playIcon.getLayoutParams().width=iconw;
        playIcon.getLayoutParams().height=iconw;
        deleteIcon.getLayoutParams().width=iconw;
        deleteIcon.getLayoutParams().height=iconw;
        addIcon.getLayoutParams().width=iconw;
        addIcon.getLayoutParams().height=iconw;
        downloadIcon.getLayoutParams().width=iconw;
        downloadIcon.getLayoutParams().height=iconw;

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share, play and download all read adapter.getSelected() at tap time and then
                // leave select mode.
                Globals.shareSongsFilter(getContext(),adapter.getSelected());
                adapter.setSelectMode(false);

            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown. Otherwise PlaylistSelector opens as
                // request 1, and select mode stays on so onActivityResult can still read the
                // selection.
                if(adapter.getSelected().size()==0){
                    Toast.makeText(getContext(), R.string.no_song_selected, Toast.LENGTH_LONG).show();
                    return;
                }
                startActivityForResult(new Intent(getContext(), PlaylistSelector.class),1);

            }
        });
        // Delete is dimmed to half opacity and disabled, and no click listener is set for it here.
        delete.setAlpha(0.5f);
        delete.setEnabled(false);

        // The options bar follows the adapter's select mode, and Globals.searchInSelecMode is kept
        // equal to it.
        listen(adapter.getSelectModeChangedTag(), new EventHandler() {
            @Override
            public void callback(Event event) {
            if(adapter.selectMode){
                optionsHolder.setVisibility(View.VISIBLE);
            }
            else{
                optionsHolder.setVisibility(View.GONE);
            }
                Globals.searchInSelecMode=adapter.selectMode;
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.playBulkSongs(adapter.getSelected(),getContext());
                adapter.setSelectMode(false);

            }
        });
        // When Config.blocked or Config.listenOnly is set, the download option is hidden and gets
        // no listener.
        if(Config.blocked||Config.listenOnly){
            download.setVisibility(View.GONE);

        }
        else{
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each selected song is posted as its own songSelectedforDownload event;
                    // select mode is left even when nothing was selected.
                    if(adapter.getSelected().size()>0){
                        List<Song>list=adapter.getSelected();
                        for (int i=0;i<list.size();i++){
                            Globals.getGlobalEvent().myCallback(list.get(i),Globals.songSelectedforDownload);
                        }
                    }
                    adapter.setSelectMode(false);
                }
            });
        }



    }

    /**
     * Request 1 returns a playlist id in the "result" extra, or -1 when it is absent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with an id other than -1 adds songs; any other result of request 1 just
        // leaves select mode.
        if(requestCode==1){
            if(resultCode==Activity.RESULT_OK){
                int playlistId=data.getIntExtra("result",-1);
                if(playlistId !=-1){
                    final DbHelper dbHelper=DbHelper.getInstance(getContext());
                    final Playlist playlist=Globals.getPlaylistById(dbHelper,playlistId);
                    // A missing playlist returns early and leaves select mode on.
                    if(playlist !=null){
                        List<Song> selectedSongs=adapter.getSelected();
                        int addedCount=0;
                        for (int i = 0; i <selectedSongs.size(); i++) {
                            // Each true return from addSong counts as one added song. With 5
                            // selected and 3 added the message is "3 " plus song_added_pl; with
                            // none added it is songs_exist. An empty selection matches the first
                            // branch and shows 0.
                            if(playlist.addSong(selectedSongs.get(i),true,dbHelper,true,true)){
                                addedCount++;
                            }
                        }
                        String str="";
                        if(selectedSongs.size()==addedCount){
                            str=""+addedCount+" "+ getString(R.string.song_added_pl);
                        }
                        else if(addedCount==0){
                            str=getString(R.string.songs_exist);
                        }
                        else{
                            //we added some
                            str=""+addedCount+" "+ getString(R.string.song_added_pl);
                        }
                        Globals.showDoneDialog(getString(R.string.done),str,getString(R.string.ok),getContext());

                    }
                    else{
                        return;
                    }
                }
             adapter.setSelectMode(false);


            }
            adapter.setSelectMode(false);
        }
    }

    @Override
    public void onDestroyView() {
        // This is reset before the view goes, so the global flag can't stay true once the options
        // bar is gone.
        Globals.searchInSelecMode=false;
        super.onDestroyView();
        // Clearing the list runs the adapter's onDetachedFromRecyclerView, which unregisters its
        // global listeners.
        recycler.setAdapter(null);

    }
    public void manageBackPressed(){
        // Back presses posted under the "onBackPressed" tag leave select mode.
        listen("onBackPressed", new EventHandler() {
            @Override
            public void callback(Event event) {
                adapter.setSelectMode(false);
            }
        });
    }

}
