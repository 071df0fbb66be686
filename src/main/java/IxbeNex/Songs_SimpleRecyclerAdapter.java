/*
 * Shows songs as plain title and artist rows, with no cover, checkbox or play icon, and colours
 * the player's current song orange. Play, pause and preparing events each schedule a full redraw
 * 200 ms later, so the highlight moves with the current song; detaching unregisters all three.
 * Tapping a row while selectMode is false fires songSelectedToPlay with the song and the whole
 * list but a null playlist.
 */
package IxbeNex;

import All_Events.Event;

import All_Interfaces.EventHandler;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import MyClasses.songData;

import MyUtils.Uscreen;

import BrataVex.Listner;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BraroTro.R;

import java.util.List;

public class Songs_SimpleRecyclerAdapter extends RecyclerView.Adapter<Songs_SimpleRecyclerAdapter.MyViewHolder> {
    public String prefix = "";
    /**
     * Public and never set to true in this class. While a caller holds it true, row taps do
     * nothing.
     */
    public boolean selectMode = false;
    public String Id = "";
    public List<Song> list;
    List<Song> selected;

    public List<Song> getSelected() {
        return selected;
    }

    Listner playListener;
    Listner pauseListener;
    Listner preparingListener;

    /**
     * The playlist argument is not stored; taps send songData with a null playlist instead.
     */
    public Songs_SimpleRecyclerAdapter(List<Song> list, Playlist playlist) {
        this.list = list;
        Id = "" + System.currentTimeMillis();

        // Each of the three player events rebinds every row 200 ms later on the calling thread's
        // looper, which recomputes the title colour.
        playListener = Globals.getGlobalEvent().addEventListner(Globals.playerPlay, new EventHandler() {
            @Override
            public void callback(Event e) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);

            }
        });

        pauseListener = Globals.getGlobalEvent().addEventListner(Globals.playerPause, new EventHandler() {
            @Override
            public void callback(Event e) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);

            }
        });

        preparingListener = Globals.getGlobalEvent().addEventListner(Globals.playerPreparing, new EventHandler() {
            @Override
            public void callback(Event e) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);

            }
        });

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Globals.getGlobalEvent().removeEventListner(playListener);
        Globals.getGlobalEvent().removeEventListner(pauseListener);
        Globals.getGlobalEvent().removeEventListner(preparingListener);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_simple_item_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // This adapter has one row layout, so every position is type 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Song song = list.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);

        // A row is highlighted only when its SongId matches Globals.currentSong. With no current
        // song, every title is black.
        if (Globals.currentSong != null && Globals.currentSong.SongId == song.SongId) {
            holder.title.setTextColor(holder.parent.getResources().getColor(R.color.orange));
        } else {
            holder.title.setTextColor(Color.BLACK);
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    // The whole list goes with the tapped song, so the receiver gets the full
                    // sequence the song came from.
                    Globals.getGlobalEvent().myCallback(new songData(song, null, list), Globals.songSelectedToPlay);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        if (list == null)
            return 0;
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView artist;
        public RelativeLayout bg;
        public View parent;

        public MyViewHolder(View view) {
            super(view);
            parent = view;
            title = view.findViewById(R.id.title);
            artist = view.findViewById(R.id.artist);
            int size = (int) (Uscreen.getWidth() / 12);
            size = (int) (Uscreen.getWidth());
            bg = view.findViewById(R.id.headerPlaylistHolder);
        }
    }
}
