/*
 * Shows download entries as rows with a cover, title, status line and a play button that pauses or
 * requeues the download. Each bind draws the row from the entry's started flag and status code,
 * then puts five listeners on the holder for the song's start, progress, pause, failure and finish
 * events, so those events redraw the row directly without a rebind. The previous bind's listeners
 * are removed first, so a recycled holder reacts only to its current song. A songDownloadFinished
 * listener set up in the constructor refreshes the whole list, and detaching removes that listener
 * and drops the activity.
 */
package IxbeNex;

import All_Events.Event;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import MyClasses.DnInctance;
import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import MyUtils.Uscreen;

import BrataVex.Listner;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BraroTro.MyBaseActivity;
import app.BraroTro.R;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class SongsDownloading_RecyclerAdapter extends RecyclerView.Adapter<SongsDownloading_RecyclerAdapter.MyViewHolder> {
    /**
     * Songs ticked in select mode. The checkbox listener adds and removes songs here, and
     * getSelected returns this same list, not a copy.
     */
    List<Song> selected = new ArrayList<>();
    public boolean selectMode = false;
    /**
     * Built from the clock in milliseconds, so two adapters created in the same millisecond share
     * this tag and the select-mode tag built from it.
     */
    public String Id = "";
    public MyBaseActivity activity;
    public List<DnInctance> list;
    Playlist playlist;

    public List<Song> getSelected() {
        return selected;
    }

    Listner downloadFinishedListener;

    public SongsDownloading_RecyclerAdapter(List<DnInctance> list, Playlist playlist, MyBaseActivity activity) {
        this.list = list;
        this.playlist = playlist;
        Id = "" + System.currentTimeMillis();
        this.activity = activity;
        // Kept so onDetachedFromRecyclerView can unregister it. Each finished download runs
        // reorder and then rebinds every row.
        downloadFinishedListener = activity.listen(Globals.songDownloadFinishedEventTag, new EventHandler() {
            @Override
            public void callback(Event e) {
                reorder();
                notifyDataSetChanged();
            }
        });
    }

    void reorder() {
        for (int i = 0; i < list.size(); i++) {
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this, activity is null. onBindViewHolder calls activity.listen, so the adapter
        // must not be bound again once it is detached.
        Globals.getGlobalEvent().removeEventListner(downloadFinishedListener);
        activity = null;
    }


    public String getTag() {
        return Id;
    }

    public String getSelectModeChangedTag() {
        return Id + "SelectModeChanged";
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_song_item_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position RecyclerView binds is below list.size(), so bound rows get type 0.
        // onCreateViewHolder ignores the type and always inflates the same layout.
        if ((position < list.size()) || position == 0)
            return 0;
        return 1;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final DnInctance item = list.get(position);
        final Song song = list.get(position).song;

        // Shows the zero-based position, so the first row reads 0.
        holder.number.setText(position + "");
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);


        // Setting the default cover first means a recycled holder does not keep the previous
        // song's image while Ion loads the new one.
        holder.image.setImageResource(R.drawable.song_cover);

        Ion.with(holder.image.getContext())
                .load(song.image)
                .intoImageView(holder.image);


        if (!selectMode) {
            holder.selectorHolder.setVisibility(View.GONE);
        } else {
            holder.selectorHolder.setVisibility(View.VISIBLE);
            // Clearing the old listener first stops setChecked below from firing the previous
            // bind's handler. That handler would otherwise add or remove the song the holder
            // showed before.
            holder.selector.setOnCheckedChangeListener(null);
            if (isSelected(song)) {
                holder.selector.setChecked(true);
            } else {
                holder.selector.setChecked(false);
            }
        }


        // A started download takes priority over status. The row shows the pause icon and progress
        // bar and hides the status text, whatever code status holds.
        if (item.started) {
            holder.play.setImageResource(R.drawable.ic_circle_pause);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.options.setVisibility(View.GONE);
            holder.artist.setVisibility(View.GONE);


        } else {
            holder.options.setVisibility(View.VISIBLE);
            if (item.status == 1) {
                //faild
                holder.play.setImageResource(R.drawable.ic_download);
                holder.artist.setText("Faild!");

            } else if (item.status == 0) {
                //waiting
                holder.play.setImageResource(R.drawable.ic_timer_circle);
                holder.artist.setText("Waiting..");
            } else if (item.status == 2) {
                //paused
                holder.play.setImageResource(R.drawable.ic_download);
                holder.artist.setText("Paused");
            }

            holder.artist.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);

        }

        // drop the listeners left over from the song this holder showed before
        Globals.getGlobalEvent().removeEventListner(holder.FaildListener);
        Globals.getGlobalEvent().removeEventListner(holder.pausedListener);
        Globals.getGlobalEvent().removeEventListner(holder.startListener);
        Globals.getGlobalEvent().removeEventListner(holder.progressLetener);
        Globals.getGlobalEvent().removeEventListner(holder.finishedListener);
        // Each listener is stored on the holder so the next bind can remove it. The handlers only
        // change views, so they update this row in place without notifyDataSetChanged.
        holder.pausedListener = activity.listen(song.getDownloadPausedEventTag(), new EventHandler
                () {

            @Override
            public void callback(Event e) {
                holder.progressBar.setVisibility(View.GONE);
                holder.artist.setVisibility(View.VISIBLE);
                holder.play.setImageResource(R.drawable.ic_download);
                holder.artist.setText("Paused");
            }
        });

        holder.startListener = activity.listen(song.getDownloadStartEventTag(), new EventHandler
                () {

            @Override
            public void callback(Event e) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.artist.setVisibility(View.GONE);
                holder.play.setImageResource(R.drawable.ic_circle_pause);
                holder.artist.setText("Downloading");
            }
        });

        holder.FaildListener = activity.listen(song.getDownloadFaildEventTag(), new EventHandler
                () {

            @Override
            public void callback(Event e) {
                holder.artist.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.play.setImageResource(R.drawable.ic_download);
                holder.artist.setText("Faild");
            }
        });
        holder.progressLetener = activity.listen(song.getDownloadProgressEventTag(), new EventHandler() {
            @Override
            public void callback(Event e) {
                // The progress event's obj must be an Integer, since it is cast to int. It is
                // passed to the bar unchanged as its progress.
                holder.progressBar.setProgress((int) e.obj);
            }
        });

        holder.finishedListener = activity.listen(song.getDownloadFinishedEventTag(), new EventHandler() {
            @Override
            public void callback(Event e) {
                holder.artist.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.artist.setText("Complete");
                holder.play.setImageResource(R.drawable.ic_play);
            }
        });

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

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    holder.selector.setChecked(!holder.selector.isChecked());
                } else {
                    // Tapping a failed or paused entry sets it to waiting and asks the download
                    // service to start the next job. Tapping a waiting entry marks it paused,
                    // resets its progress to 0 and records the pause on the song through DbHelper.
                    if (item.status == 1 || item.status == 2) {
                        //faild change to pending
                        item.status = 0;
                        holder.play.setImageResource(R.drawable.ic_timer_circle);
                        Globals.dService.downloadNext();
                    } else if (item.status == 0) {
                        //pending change to paused
                        item.status = 2;
                        item.currentDownloadProgress = 0;
                        song.setDownloadPaused(DbHelper.getInstance(v.getContext()));
                        if (item.downloader != null) {
                            item.downloader.setCancel(false);
                        }
                    }
                }
            }
        });

        // In select mode, a tap anywhere on the row toggles the checkbox, and the checkbox
        // listener then updates selected. Outside select mode, row taps do nothing.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    holder.selector.setChecked(!holder.selector.isChecked());
                }
            }
        });

        // This runs last, so the options button ends up hidden on every row, whatever the started
        // and status branches set above.
        holder.options.setVisibility(View.GONE);

    }

    void addToSelected(Song song) {
        selected.add(song);
    }

    void removeFromSelected(Song song) {
        selected.remove(song);
    }

    /**
     * indexOf matches with equals, so a different Song object that equals a selected one also
     * counts as selected.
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

    /**
     * Holds the row views plus the five download listeners for its current song. The listener
     * fields start null and are replaced on each bind.
     */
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
        ProgressBar progressBar;
        Listner FaildListener;
        Listner pausedListener;
        Listner startListener;
        Listner progressLetener;
        Listner finishedListener;

        public MyViewHolder(View view) {
            super(view);
            parent = view;
            number = view.findViewById(R.id.number);
            title = view.findViewById(R.id.title);
            progressBar = view.findViewById(R.id.progress);
            artist = view.findViewById(R.id.artist);
            selectorHolder = view.findViewById(R.id.selectorHolder);
            selector = view.findViewById(R.id.selector);
            image = view.findViewById(R.id.headerPlayerCover);
            play = view.findViewById(R.id.play);
            options = view.findViewById(R.id.options);
            // The play button is a square of screen width / 6.5 and the cover a square of width /
            // 6. For example, a width of 1080 gives 166 and 180. The checkbox holder is as wide as
            // the cover.
            int size = (int) (Uscreen.getWidth() / 6.5);
            play.getLayoutParams().height = size;
            play.getLayoutParams().width = size;
            int margin = Uscreen.getWidth() / 8;
            size = (int) (Uscreen.getWidth() / 6);
            image.getLayoutParams().height = size;
            image.getLayoutParams().width = size;
            selectorHolder.getLayoutParams().width = size;
            bg = view.findViewById(R.id.headerPlaylistHolder);
        }
    }
}
