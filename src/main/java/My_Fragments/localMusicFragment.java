/*
 * Lists the device's local songs in a RecyclerView, with a layer asking for storage permission, a
 * search filter driven by a global event and a select-mode options bar for play, share, delete and
 * add to playlist. showSongsList rebuilds the song list and a fresh Songs_RecyclerAdapter on view
 * creation, on every resume and on every search. The option buttons read the adapter field when
 * clicked, so they act on whichever adapter is current. Search queries, deletions, tab changes,
 * back presses and the adapter's select-mode tag arrive as global events registered through
 * listen, which the base class removes on teardown.
 */
package My_Fragments;

import All_Events.Event;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.LocalMusicAdapter;
import IxbeNex.Songs_RecyclerAdapter;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import MyUtils.Uscreen;

import TheConfig.Config;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.BraroTro.PlaylistSelector;
import app.BraroTro.R;
import app.BraroTro.SplachScreenActivity;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;

public class localMusicFragment extends MyBaseFragment {

   /**
    * Replaced on each showSongsList call; handlers read this field when they fire, not when they
    * were set up.
    */
   Songs_RecyclerAdapter adapter;
   /**
    * Either the full local song list or the filtered search result, depending on modeSearch.
    */
   public List<Song> list;
   /**
    * layer1 is shown while storage permission is missing; layer2 holds the song list.
    */
   public RelativeLayout layer1, layer2;
   RecyclerView recycler;
   ProgressBar progressBar;
   LinearLayout optionsHolder;
   RelativeLayout play, delete, download, add, share;
   ImageView status, playIcon, deleteIcon, addIcon, downloadIcon;
   Button refresh;
   TextView noMusicFound;

   /**
    * True while a non-empty query is displayed; the tab-change listener uses it to return to the
    * full list.
    */
   boolean modeSearch = false;


   public localMusicFragment() {

   }


   public static localMusicFragment getInstance() {
      localMusicFragment f = new localMusicFragment();
      return f;
   }

   /**
    * By the time this runs, the base class has already removed the listeners and set its listener
    * list to null.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      DbHelper.destroy();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Views are looked up in onViewCreated, not here.
      View v = inflater.inflate(R.layout.fragment_local_music, container, false);


      return v;
   }


   @Override
   public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);


      //----------------------------
      layer1 = view.findViewById(R.id.layer1);
      layer2 = view.findViewById(R.id.layer2);

      recycler = view.findViewById(R.id.recyclerView);
      noMusicFound = view.findViewById(R.id.noMusicFound);

      // The layout manager is set once; only adapters are swapped afterwards.
      recycler.setLayoutManager(new LinearLayoutManager(getContext()));
      // Ensures the adapter is non-null before setupSongsOptions uses it, even when showSongsList
      // returns early for missing permission. It is set on the list, so replacing or clearing it
      // there unregisters its global listeners.
      adapter = new Songs_RecyclerAdapter(list, null);
      recycler.setAdapter(adapter);


      view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // This only re-runs the permission check; the list itself is rebuilt by onResume.
            SplachScreenActivity.checkPermissions(getActivity());
         }
      });

      // onResume builds the list again after this.
      showSongsList("");

      manageBackPressed();

      // Runs after showSongsList so the select-mode tag below comes from the adapter current at
      // this point.
      setupSongsOptions(view);

      // The query arrives as event.obj; an empty string restores the full list.
      listen(Globals.localSearchPosted, new EventHandler() {
         @Override
         public void callback(Event event) {
            String query = (String) event.obj;
            search(query);
         }
      });


      listen(Globals.localSongDeleted, new EventHandler() {
         @Override
         public void callback(Event event) {
            Song song = (Song) event.obj;

            if (song != null) {

               if (localMusicFragment.this.list != null) {
                  for (int k = 0; k < localMusicFragment.this.list.size(); k++) {
                     // Matches by stream, either equal content or the same reference.
                     if (localMusicFragment.this.list.get(k).getStream().equals(song.getStream()) || localMusicFragment.this.list.get(k).getStream() == song.getStream()) {
                        localMusicFragment.this.list.remove(k);
                        if (localMusicFragment.this.adapter != null) {
                           localMusicFragment.this.adapter.notifyDataSetChanged();
                        }
                        // Stops at the first match, so another entry with the same stream stays in
                        // the list.
                        return;
                     }
                  }
               }


            }
         }
      });


   }


   /**
    * An empty q returns to the full list; any other q filters it.
    */
   void search(String q) {
      showSongsList(q);
   }

   @Override
   public void onResume() {
      super.onResume();

      // Rebuilt on each resume so files added or removed meanwhile show up, and a permission
      // granted while away switches the layers.
      showSongsList("");

   }

   @Override
   public void onPause() {
      super.onPause();

   }


   //============================================================================================
   public void showSongsList(String q) {
      // Hidden at the start and shown again only if the rebuilt list turns out empty.
      noMusicFound.setVisibility(View.INVISIBLE);

      // Without READ_EXTERNAL_STORAGE this shows layer1 and returns, leaving the current list and
      // adapter untouched.
      if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
         layer1.setVisibility(View.VISIBLE);
         layer2.setVisibility(View.GONE);
         return;
      }

      layer2.setVisibility(View.VISIBLE);
      layer1.setVisibility(View.GONE);


      // The empty query loads the full list from LocalMusicAdapter; any other query goes through
      // getSearchList.
      if (q.length() == 0) {
         modeSearch = false;

         list = LocalMusicAdapter.getSongsList(getContext());
      } else {
         modeSearch = true;
         list = getSearchList(q);
      }

      // The previous adapter's Id is carried over only when it is non-empty; otherwise the new
      // adapter keeps its own value.
      String id = "";
      if (adapter != null) {
         id = adapter.Id;
      }

      adapter = new Songs_RecyclerAdapter(list, null);

      if (id.length() > 0) {
         adapter.Id = id;
      }
      recycler.setAdapter(adapter);


      // For example, a search for a string no title or artist contains hides both layers and shows
      // noMusicFound.
      if (adapter.list.size() == 0) {
         layer1.setVisibility(View.GONE);
         layer2.setVisibility(View.GONE);
         noMusicFound.setVisibility(View.VISIBLE);
      }

   }

   //==================================================
   private List<Song> getSearchList(String q) {

      // Case-insensitive substring match on title or artist: "beat" matches a title "Beat It".
      String filter = q.toLowerCase();

      // Each search reloads every local song instead of filtering the list on screen.
      List<Song> allSongs = LocalMusicAdapter.getSongsList(getContext());
      // The current list object is cleared and refilled in place, so the returned list is the same
      // object this field held.
      list.clear();

      for (int i = 0; i < allSongs.size(); i++) {

         if (allSongs.get(i).title.toLowerCase().contains(filter)
               || allSongs.get(i).artist.toLowerCase().contains(filter)) {

            list.add(allSongs.get(i));
         }
      }

      return list;

   }


   //////////////////////////songs options ////////////////////////////////
   void setupSongsOptions(View view) {

      // Stays hidden until the select-mode listener below turns it on.
      optionsHolder = view.findViewById(R.id.optionsHolder);
      optionsHolder.setVisibility(View.GONE);

      play = view.findViewById(R.id.play);
      delete = view.findViewById(R.id.delete);
      add = view.findViewById(R.id.add);
      download = view.findViewById(R.id.download);
      share = view.findViewById(R.id.share);


      playIcon = view.findViewById(R.id.playIcon);
      deleteIcon = view.findViewById(R.id.deleteIcon);
      addIcon = view.findViewById(R.id.createIcon);
      downloadIcon = view.findViewById(R.id.downloadIcon);


      // Icons are square at one twelfth of the screen width, e.g. 1080 px wide gives 90 px.
      int s = (Uscreen.getWidth() / 12);
      playIcon.getLayoutParams().width = s;
      playIcon.getLayoutParams().height = s;
      deleteIcon.getLayoutParams().width = s;
      deleteIcon.getLayoutParams().height = s;
      addIcon.getLayoutParams().width = s;
      addIcon.getLayoutParams().height = s;
      downloadIcon.getLayoutParams().width = s;
      downloadIcon.getLayoutParams().height = s;


      add.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // With nothing selected, a toast is shown and the picker never opens.
            if (adapter.getSelected().size() == 0) {
               Toast.makeText(getContext(), R.string.no_song_selected, Toast.LENGTH_LONG).show();
               return;
            }
            // Request code 1 is the one handled in onActivityResult.
            startActivityForResult(new Intent(getContext(), PlaylistSelector.class), 1);
         }
      });

      // Download is never usable on this screen: it is hidden when blocked or listen-only, and
      // otherwise shown greyed and disabled, with no click listener.
      if (Config.blocked || Config.listenOnly) {
         download.setVisibility(View.GONE);
      } else {
         download.setAlpha(0.5f);
         download.setEnabled(false);
      }

      share.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Select mode ends after sharing.
            Globals.shareSongsFilter(getContext(), adapter.getSelected());
            adapter.setSelectMode(false);
         }
      });


      listen(Globals.selectedFragmentChanged, new EventHandler() {

         @Override
         public void callback(Event e) {


            // event.obj is the newly selected tab index; switching to any tab but 3 during a
            // search restores the full list, and otherwise only select mode is ended.
            if ((int) e.obj != 3 && modeSearch) {
               search("");
            }
            else if (adapter.selectMode) {
               adapter.setSelectMode(false);

            }

         }
      });


      //listen song long clicked
      listen(adapter.getSelectModeChangedTag(), new EventHandler() {


         // The tag came from the adapter present when setupSongsOptions ran, while the body reads
         // the current adapter field.
         @Override
         public void callback(Event e) {

            // The options bar is visible exactly while the adapter is in select mode.
            if (adapter.selectMode)
               optionsHolder.setVisibility(View.VISIBLE);
            else
               optionsHolder.setVisibility(View.GONE);

            // The same flag is copied into a global so code outside this fragment can read it.
            Globals.searchInSelecMode = adapter.selectMode;
         }
      });

      delete.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            // Same empty-selection guard as add.
            if (adapter.getSelected().size() == 0) {
               Toast.makeText(getContext(), R.string.no_song_selected, Toast.LENGTH_LONG).show();
               return;
            }


            // A confirmation dialog comes first; setCancelable lets back dismiss it without
            // deleting anything.
            final SweetAlertDialog sweetDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
            sweetDialog.setTitleText(getString(R.string.delete_songs))
                  .setContentText(getString(R.string.delete_selected))
                  .setConfirmText(getString(R.string.delete))
                  .setCancelText(getString(R.string.cancel))
                  .setCancelable(true);

            sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
               @Override
               public void onClick(SweetAlertDialog dialog) {
                  sweetDialog.dismiss();

                  // The selection is captured before select mode is switched off, and the loop
                  // below works from that captured list.
                  List<Song> selectedSongs = adapter.getSelected();
                  adapter.setSelectMode(false);

                  for (int i = 0; i < selectedSongs.size(); i++) {
                     Song song = selectedSongs.get(i);
                     // Each song's file is deleted from the phone, then announced through
                     // localSongDeleted. The listener above drops each song from this list.
                     song.remove(getContext());
                     Globals.getGlobalEvent().myCallback(song, Globals.localSongDeleted);
                  }

               }

            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
               @Override
               public void onClick(SweetAlertDialog sweetAlertDialog) {
                  sweetDialog.dismiss();


               }
            });

            sweetDialog.show();

         }

      });


      play.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // All selected songs are handed to the player together, then select mode ends.
            Globals.playBulkSongs(adapter.getSelected(), getContext());
            adapter.setSelectMode(false);
         }
      });


   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Request code 1 is the playlist picker launched by the add button.
      if (requestCode == 1) {

         if (resultCode == Activity.RESULT_OK) {

            // -1 is the default when the result carries no playlist id.
            int pickedPlaylist = data.getIntExtra("result", -1);

            if (pickedPlaylist != -1) {
               DbHelper dbHelper = DbHelper.getInstance(getContext());
               Playlist playlist = Globals.getPlaylistById(dbHelper, pickedPlaylist);
               // An unknown playlist returns here, which also skips both setSelectMode(false)
               // calls below.
               if (playlist == null) {
                  return;
               }

               int successfulAddingCount = 0;
               List<Song> selectedSongs = adapter.getSelected();

               for (int i = 0; i < selectedSongs.size(); i++) {
                  Song song = selectedSongs.get(i);
                  // addSong reports whether the song was actually added; only those are counted.
                  boolean added = playlist.addSong(song, true, dbHelper, true, true);
                  if (added) {
                     successfulAddingCount++;
                  }
               }

               String Message;
               // With 3 selected: 3 added gives "3" plus song_added_pl, 0 added gives songs_exist,
               // 2 added gives "2" plus song_added. An empty selection gives 0 == 0, so the first
               // branch shows "0".
               if (selectedSongs.size() == successfulAddingCount) {
                  Message = successfulAddingCount + getString(R.string.song_added_pl);

               } else if (successfulAddingCount == 0) {
                  Message = getString(R.string.songs_exist);
               } else {
                  Message = successfulAddingCount + getString(R.string.song_added);
               }

               Globals.showDoneDialog(getString(R.string.done), Message, getString(R.string.ok), getContext());
            } else {
               // The missing id is only logged.
               Log.e("result ", "" + pickedPlaylist);
            }

            adapter.setSelectMode(false);

         }
         if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled picker is only logged.
            Log.e("result ", "canceled");

         }

         // Select mode ends for every result code under request 1, so after RESULT_OK it is
         // switched off twice.
         adapter.setSelectMode(false);
      }

   }


   @Override
   public void onDestroyView() {
      // The base class has already removed this fragment's global listeners at this point.
      super.onDestroyView();
      // Clearing the list runs the adapter's onDetachedFromRecyclerView, which unregisters its
      // global listeners.
      recycler.setAdapter(null);

   }

   public void manageBackPressed() {
      // Back presses only end select mode here; the listener is removed with the view like the
      // others.
      listen("onBackPressed", new EventHandler() {
         @Override
         public void callback(Event event) {
            adapter.setSelectMode(false);
         }
      });
   }


}
