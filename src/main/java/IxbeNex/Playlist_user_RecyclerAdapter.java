/*
 * Binds playlists to compact rows with a rounded remote cover or an icon, a title and a localized
 * song-count line, and opens the viewer or the options dialog on click. setList can replace the
 * list, and the deletion handler set up in the constructor edits whichever list is current. Every
 * global listener goes through listen, which records its handle. onBindViewHolder swaps each
 * holder's update listener through removeListener, and detaching unregisters all recorded handles
 * one by one.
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
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.BraroTro.PlaylistViewerActivity;
import app.BraroTro.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class Playlist_user_RecyclerAdapter extends RecyclerView.Adapter<Playlist_user_RecyclerAdapter.MyViewHolder> {

    /**
     * Handles of the deletion listener and of each holder's current update listener;
     * removeListener keeps it in step with the bus.
     */
    public List<Listner> listeners = new ArrayList<>();

    private List<Playlist> list;

    /**
     * Does not call notifyDataSetChanged, so the caller has to refresh the view after replacing
     * the list.
     */
    public void setList(List<Playlist> list) {
        this.list = list;
    }

    /**
     * The options icon gets width/11 and the cover a square of width/6.3, e.g. 98 px and 171 px on
     * a 1080 px wide screen.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Listner songAddedEvent,updateEvent;
        public TextView title,info;
        public ImageView image,options;
        public View parent;
        public MyViewHolder(View view) {
            super(view);
            parent = view;
            title = view.findViewById(R.id.title);
            info = view.findViewById(R.id.songsCount);
            image = view.findViewById(R.id.headerPlayerCover);
            options = view.findViewById(R.id.options);


            int wid = (int) (Uscreen.getWidth()/11);
            options.getLayoutParams().width=wid;
            options.getLayoutParams().height=wid;

            int imageWidth = (int) (Uscreen.getWidth()/6.3);
            image.getLayoutParams().height= imageWidth;
            image.getLayoutParams().width= imageWidth;

        }
    }

    public Playlist_user_RecyclerAdapter(List<Playlist> playlists) {
        this.list = playlists;


        // Matches by id and removes at most one entry, then redraws every row, even when nothing
        // matched.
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
                Playlist_user_RecyclerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public Listner listen(String tag,EventHandler listener){
        Listner l = Globals.getGlobalEvent().addEventListner(tag,listener);
        listeners.add(l);
        return l;
    }
    /**
     * Drops the handle from the bus and from listeners alike, so detaching does not try to remove
     * it a second time.
     */
    void removeListener(Listner l){
        listeners.remove(l);
        Globals.getGlobalEvent().removeEventListner(l);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Unregisters each handle one at a time, then empties the list; the deletion listener is
        // not registered again afterwards.
        for(int i = 0; i < listeners.size(); i++)
            Globals.getGlobalEvent().removeEventListner(listeners.get(i));
        listeners.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pl_user_item_layout, parent, false);
        return new MyViewHolder(myView);
    }

    @Override
    public int getItemViewType(int position){
       // Positions inside the list, and position 0, give type 0, and later ones give 1; every
       // bound position gets 0.
       return  position >= list.size() && position!=0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Playlist playlist = list.get(position);


        // Remote covers show with corners rounded to width/60, e.g. 18 px on a 1080 px screen. On
        // error, a null bitmap or a holder rebound to another playlist the image is left as it was.
        holder.image.setTag(playlist);
        if(!playlist.createdByUser) {
            // Background and scaling are set before the load starts, so a recycled holder drops a
            // user playlist's tint at once.
            holder.image.setBackgroundColor(Color.TRANSPARENT);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Ion.with( holder.image.getContext() )
                    .load( playlist.cover )
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if(e==null){
                                if(result==null || holder.image.getTag()!=playlist) return;
                                RoundedBitmapDrawable roundedImg = RoundedBitmapDrawableFactory.create(  holder.image.getResources(),result);
                                roundedImg.setCornerRadius( Uscreen.getWidth()/ 60 );
                                holder.image.setImageDrawable(roundedImg);

                            }
                        }
                    });

        }
        else{
            // User-made playlists with id 3 or less get the primary color behind their icon;
            // others get a transparent background.
            holder.image.setBackgroundColor( playlist.id<=3 ? ContextCompat.getColor(holder.image.getContext(), R.color.colorPrimary) : Color.TRANSPARENT );
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(playlist.icon);
        }



        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes the row text before opening the viewer, so the title and info views
                // passed on show current values.
                updateData(holder,playlist);
                final Context context = view.getContext();
                Globals.getGlobalEvent().myCallback(new EventHandler() {
                    @Override
                    public void callback(Event e1) {
                        PlaylistViewerActivity.showPlaylist(playlist,context,holder.image,holder.title,holder.info);

                    }
                },Globals.requestInterstitial);
            }
        });

        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.showPlaylistOptionsDialog( view.getContext(),playlist );
            }
        });

        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Globals.showPlaylistOptionsDialog(view.getContext(), playlist);
                return true;
            }
        });

        // The holder's previous update listener is removed before the new one is added, so only
        // the playlist bound last refreshes this row. songAddedEvent is checked only when
        // updateEvent is null.
        if(holder.updateEvent!=null)
            removeListener(holder.updateEvent);
        else if(holder.songAddedEvent!=null)
            removeListener(holder.songAddedEvent);
        holder.updateEvent = listen(playlist.getDataUpdatedTag(), new EventHandler() {
            @Override
            public void callback(Event e1) {
                updateData(holder,playlist);
            }
        });
        updateData(holder,playlist);
    }

    void updateData(MyViewHolder holder,Playlist playlist){
        holder.title.setText(playlist.title);
        // Joins the count, the localized R.string.song word and the duration string, so 5 songs
        // and "12" give "5", that word, then "| 12 min".
        holder.info.setText( playlist.getSongsCount()+" "+holder.title.getContext().getString(R.string.song)+" | "+playlist.getDurationAsString()+" min");

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
