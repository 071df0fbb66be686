/*
 * Lists songs as rows with a cover, duration and artist, and highlights the song the global player
 * holds along with its play state. Play, pause and preparing events each schedule a full redraw
 * 200 ms later, and detaching unregisters all three. A long press turns on select mode, which
 * swaps each row's options button for a checkbox and collects the ticked songs; turning it off
 * discards the selection and announces the change under getSelectModeChangedTag. Outside select
 * mode, a row tap calls Globals.showRating and fires songSelectedToPlay with the song, the
 * playlist and the whole list.
 */
package IxbeNex;

import All_Events.Event;

import All_Interfaces.EventHandler;

import MyClasses.Globals;
import MyClasses.PlayerState;
import MyClasses.Playlist;
import MyClasses.Song;
import MyClasses.songData;

import MyUtils.ImageUtils;
import MyUtils.Uscreen;
import MyUtils.Utime;

import BrataVex.Listner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BraroTro.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class Songs_RecyclerAdapter extends RecyclerView.Adapter<Songs_RecyclerAdapter.MyViewHolder> {
    /**
     * Prepended only to the select-mode tag, not to getTag.
     */
    public String prefix = "";
    public boolean selectMode = false;
    public String Id = "";
    public List<Song> list;
    /**
     * Drawable resource used as every row's cover when forceImage is true, in place of local or
     * remote artwork.
     */
    public int forcedImage;
    public boolean forceImage = false;
    public boolean selectModeFeatureActive=true;
    /**
     * Null outside select mode and non-null inside it; setSelectMode keeps this pairing.
     */
    List<Song> selected;
    Playlist playlist;

    /**
     * Returns a copy, so changes to the returned list don't reach the adapter. selected is null
     * outside select mode and addAll would then throw, so call this only while select mode is on.
     */
    public List<Song> getSelected() {
        List<Song> list = new ArrayList<>();
        list.addAll(selected);
        return list;
    }

    /**
     * Setting the mode it already has returns early, so no event fires and no redraw happens.
     * Turning it on starts an empty selection; turning it off clears the selection and drops it.
     * In both cases the change is published with this adapter under the select-mode tag, and all
     * rows are rebound to show or hide their checkboxes.
     */
    public void setSelectMode(boolean mode) {
        if (selectMode == mode)
            return;
        selectMode = mode;

        if (selectMode) {
            if (selected == null)
                selected = new ArrayList<>();
            else
                selected.clear();
        } else {
            selected.clear();
            selected = null;
        }
        Globals.getGlobalEvent().myCallback(this, getSelectModeChangedTag());
        notifyDataSetChanged();
    }

    Listner playListener;
    Listner pauseListener;
    Listner preparingListener;

    public Songs_RecyclerAdapter(List<Song> list, Playlist playlist) {
        this.list = list;
        this.playlist = playlist;
        Id = "" + System.currentTimeMillis();

        // Redraws 200 ms after the event rather than at once. new Handler() uses the calling
        // thread's looper, so the event must be delivered on a thread that has one.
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
                Log.e("tag1", "pause catched from song recycler view");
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
                Log.e("tag1", "preparing catched from song recycler view");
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

    public String getTag() {
        return Id;
    }

    public String getSelectModeChangedTag() {
        return prefix + Id + "SelectModeChanged";
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_item_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        if ((position < list.size()) || position == 0)
            return 0;
        return 1;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Song song = list.get(position);
        holder.title.setText(song.title);
        // The subtitle is the duration formatted by Utime from milliseconds, then a " | "
        // separator, then the artist.
        holder.artist.setText(Utime.getTimeAsSctringFromMs(song.duration) + " | " + song.artist);


        holder.image.setImageResource(R.drawable.song_cover);
        // Records which song this holder is bound to. The remote-image callback compares this tag
        // against the song by identity.
        holder.image.setTag(song);

        // Cover priority is a forced resource, then local artwork by AlbumId, then the remote
        // image. A remote failure, or a remote cover arriving after the holder was rebound to
        // another song, leaves the cover set for the row as it is.
        if (forceImage) {
            holder.image.setImageResource(forcedImage);
        } else if (song.isLocalMusic) {

            Uri uri = ImageUtils.getArtwork(song.AlbumId);
            Ion.with(holder.image)
                    .placeholder(R.drawable.song_cover)
                    .error(R.drawable.song_cover)
                    .load(uri.toString());


        } else {
            Ion.with(holder.image.getContext())
                    .load(song.image)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap bitmap) {
                            if (e == null && bitmap != null && holder.image.getTag() == song)
                                holder.image.setImageBitmap(bitmap);
                        }
                    });
        }

        // Only the current song gets the orange title. Its icon is pause and visible while
        // playing, the options2 icon and visible while preparing, and hidden when paused. In any
        // other player state, the icon keeps whatever this holder showed last.
        if (Globals.currentSong != null && Globals.currentSong.SongId == song.SongId) {
            if (Globals.playerState == PlayerState.playing) {
                holder.play.setImageResource(R.drawable.ic_pause);
                holder.play.setVisibility(View.VISIBLE);
            }
            if (Globals.playerState == PlayerState.preparing) {
                holder.play.setImageResource(R.drawable.ic_options2);
                holder.play.setVisibility(View.VISIBLE);
            } else if (Globals.playerState == PlayerState.pause) {
                holder.play.setImageResource(R.drawable.ic_play);
                holder.play.setVisibility(View.GONE);
            }

            holder.title.setTextColor(holder.parent.getResources().getColor(R.color.orange));
        } else {

            holder.play.setImageResource(R.drawable.ic_play);
            holder.play.setVisibility(View.GONE);
            holder.title.setTextColor(Color.BLACK);
        }

        if (!selectMode) {
            holder.selectorHolder.setVisibility(View.GONE);
            holder.options.setVisibility(View.VISIBLE);
        } else {
            holder.options.setVisibility(View.GONE);
            holder.selectorHolder.setVisibility(View.VISIBLE);
            // Clearing the previous bind's listener keeps setChecked below from adding or removing
            // the song this holder showed before.
            holder.selector.setOnCheckedChangeListener(null);
            if (isSelected(song)) {
                holder.selector.setChecked(true);
            } else {
                holder.selector.setChecked(false);
            }
        }

        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showSongOptionsDialog(v.getContext(), song, playlist);
            }
        });

        holder.selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    addToSelected(song);
                } else {
                    removeFromSelected(song);
                }
            }
        });

        // A long press only enters select mode, and only when selectModeFeatureActive is true.
        // Returning false leaves the event unconsumed.
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectMode && selectModeFeatureActive) {
                    setSelectMode(true);
                }
                return false;
            }
        });

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {

                    // Toggling the checkbox runs its listener, which updates selected.
                    holder.selector.setChecked(!holder.selector.isChecked());
                } else {
                    Globals.showRating(v.getContext());
                    Globals.getGlobalEvent().myCallback(new songData(song, playlist, list), Globals.songSelectedToPlay);
                }
            }
        });
    }

    void addToSelected(Song song) {
        selected.add(song);
    }

    void removeFromSelected(Song song) {
        selected.remove(song);
    }

    /**
     * indexOf matches with equals, so any Song equal to a selected one counts as selected.
     */
    boolean isSelected(Song song) {
        if (selected == null)
            return false;
        else if (selected.indexOf(song) != -1)
            return true;
        return false;
    }

    @Override
    public int getItemCount() {
        if (list == null)
            return 0;
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView number;
        public TextView title;
        public TextView artist;
        public RelativeLayout selectorHolder;
        public CheckBox selector;
        public ImageView image;
        public ImageView play;
        public ImageView options;
        public RelativeLayout bg;
        public View parent;

        public MyViewHolder(View view) {
            super(view);
            parent = view;
            number = view.findViewById(R.id.number);
            title = view.findViewById(R.id.title);
            artist = view.findViewById(R.id.artist);
            selectorHolder = view.findViewById(R.id.selectorHolder);
            selector = view.findViewById(R.id.selector);
            image = view.findViewById(R.id.headerPlayerCover);
            play = view.findViewById(R.id.play);
            options = view.findViewById(R.id.options);
            // The play and options buttons are squares of screen width / 12 and the cover is width
            // / 7.2. For example, a width of 1080 gives 90 and 150. The checkbox holder matches
            // the cover width.
            int size = (int) (Uscreen.getWidth() / 12);
            play.getLayoutParams().height = size;
            play.getLayoutParams().width = size;
            options.getLayoutParams().height = size;
            options.getLayoutParams().width = size;
            size = (int) (Uscreen.getWidth() / 7.2);
            image.getLayoutParams().height = size;
            image.getLayoutParams().width = size;
            selectorHolder.getLayoutParams().width = size;
            bg = view.findViewById(R.id.headerPlaylistHolder);
        }
    }
}
