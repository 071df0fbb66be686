/*
 * Binds playlists to cards in a RecyclerView. Each card shows a cover, a title and a song-count
 * and duration line, and opens the playlist viewer or the options dialog. The adapter keeps the
 * caller's list itself, so the deletion handler removes entries from that same list. Each bound
 * holder also holds one listener on its playlist's data-updated tag that reruns updateData.
 * Because listen records every handle, onBindViewHolder must remove a holder's old handle both
 * from the bus and from listeners before adding a new one.
 */
package IxbeNex;

import All_Events.Event;

import All_Interfaces.EventHandler;

import MyClasses.Globals;
import MyClasses.Playlist;

import MyUtils.Uscreen;

import BrataVex.Listner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BraroTro.PlaylistViewerActivity;
import app.BraroTro.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist cards. The adapter watches the global playlist-deleted event and removes the matching
 * entry from the list it was given. Every global listener it registers is recorded in listeners,
 * so onDetachedFromRecyclerView can unregister them all.
 */
public class Playlist_RecyclerAdapter extends RecyclerView.Adapter<Playlist_RecyclerAdapter.MyViewHolder> {

    /**
     * Holds the constructor's deletion listener plus one update listener per bound holder. Since
     * each bind swaps its holder's entry, the list grows with the number of holders, not with the
     * number of binds.
     */
    List<Listner> listeners = new ArrayList<>();

    private List<Playlist> list;

    /**
     * Sizes the options icon to a tenth of the screen width, e.g. 108 px on a 1080 px screen. A
     * posted runnable later copies the cover's layout-params width into its height.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Listner updateEvent;
        public TextView title,info;
        public ImageView image,options;
        public View parent;
        public RelativeLayout infoHolder;

        public MyViewHolder(View view) {
            super(view);

            parent = view;
            title = view.findViewById(R.id.title);
            info = view.findViewById(R.id.songsCount);
            infoHolder = view.findViewById(R.id.infoHolder);
            image = view.findViewById(R.id.headerPlayerCover);
            options = view.findViewById(R.id.options);

            int wid = Uscreen.getWidth()/10;
            options.getLayoutParams().width=wid;
            options.getLayoutParams().height=wid;

            image.post(new Runnable() {
                @Override
                public void run() {
                    image.getLayoutParams().height=image.getLayoutParams().width;
                }
            });

        }
    }

    /**
     * Deleted playlists are matched by id and at most one entry is removed. notifyDataSetChanged
     * runs even when nothing matched.
     */
    public Playlist_RecyclerAdapter(List<Playlist> playlists) {
        this.list = playlists;
        listen(Globals.PlaylistDeletedEventTag, new EventHandler() {
            @Override
            public void callback(Event e1) {
                Playlist p = (Playlist) e1.obj;
                for(int i=0; i < list.size();i++){
                    if(list.get(i).id == p.id){
                        list.remove(i);
                        break;
                    }
                }
                Playlist_RecyclerAdapter.this.notifyDataSetChanged();
                Log.e("tag5","playlist adapter cached playlist delete  event");
            }
        });

    }

    /**
     * Registers the handler on the global bus and records the handle, so
     * onDetachedFromRecyclerView can find it.
     */
    Listner listen(String tag,EventHandler listener){
        Listner l = Globals.getGlobalEvent().addEventListner(tag,listener);
        listeners.add(l);
        return l;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this the list is empty and the constructor's deletion listener is gone; attaching
        // the same adapter again does not register it anew.
        Globals.getGlobalEvent().removeEventListner(listeners);
        listeners.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pl_item_layout, parent, false);


        return new MyViewHolder(myView);
    }

    @Override
    public int getItemViewType(int position){
       // Positions inside the list, and position 0, give type 0, and any later position gives 1.
       // Since getItemCount equals the list size, bound positions get 0, and onCreateViewHolder
       // inflates the same layout for either type.
       return  position >= list.size() && position!=0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,  int position) {
        Log.e("position", position+"/"+getItemCount());
        // The position comes straight from the list, so the list must not shrink between notify
        // calls.
        final Playlist playlist = list.get(position);


        // The placeholder and grey background are set on every bind, so a recycled holder never
        // keeps the previous cover or a user playlist's tint. The remote bitmap replaces them only
        // when it loads without error, is non-null and the holder still shows this playlist.
        holder.image.setTag(playlist);
        if(!playlist.createdByUser) {
            holder.image.setImageResource(R.drawable.album_holder);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setBackgroundColor(Color.parseColor("#888888"));
            holder.image.clearColorFilter();
            holder.infoHolder.setBackgroundColor(Color.parseColor("#212121"));

            Ion.with( holder.image.getContext() )
                    .load( playlist.cover )
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if(e==null){
                                if(result==null || holder.image.getTag()!=playlist) return;
                                holder.image.setBackgroundColor(Color.TRANSPARENT);
                                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.image.setImageBitmap(result);
                            }
                        }
                    });
        }
        else{
            // User-made playlists show their icon resource tinted with the accent color. The
            // background comes from getColorOrGetDefault with "#00ff00" as the given default.
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(playlist.icon);
            holder.image.setBackgroundColor( Globals.getColorOrGetDefault(playlist.backgroundColor,"#00ff00") );
            holder.infoHolder.setBackgroundColor(Color.TRANSPARENT);
            holder.image.setColorFilter( ContextCompat.getColor(holder.image.getContext(), R.color.colorAccent) );
        }

        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.showPlaylistOptionsDialog( view.getContext(),playlist );
            }
        });

        // The viewer is not opened directly. It runs in a callback passed to myCallback with the
        // requestInterstitial tag, and it gets the holder's image, title and info views.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                Globals.getGlobalEvent().myCallback(new EventHandler() {
                    @Override
                    public void callback(Event e1) {
                        PlaylistViewerActivity.showPlaylist(playlist,context,holder.image,holder.title,holder.info);
                    }
                },Globals.requestInterstitial);
            }
        });


        // Returning true consumes the long press, so the click listener does not also fire.
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Globals.showPlaylistOptionsDialog(view.getContext(), playlist);
                return true;
            }
        });

        // Each bind swaps the holder's listener for one on this playlist's update tag, so title and
        // counts refresh when the playlist changes and a recycled holder ignores its old playlist.
        if(holder.updateEvent!=null) {
            listeners.remove(holder.updateEvent);
            Globals.getGlobalEvent().removeEventListner(holder.updateEvent);
        }
        holder.updateEvent = listen(playlist.getDataUpdatedTag(), new EventHandler() {
            @Override
            public void callback(Event e1) {
                updateData(holder,playlist);

            }
        });
        updateData(holder,playlist);
    }

    /**
     * Reads title, count and duration from the playlist on each call, so the update listener
     * always shows current values. For example, 12 songs with a duration string of "45" give "12
     * Songs | 45 min".
     */
    void updateData(MyViewHolder holder,Playlist playlist){
        holder.title.setText(playlist.title);
        holder.info.setText(  playlist.getSongsCount()+" Songs | "+playlist.getDurationAsString()+" min");

    }


    @Override
    public int getItemCount() {
        // Counts exactly the list entries, with no extra header or footer rows.
        return list.size();
    }
}
