/*
 * Shows playlists as simple rows with an icon and a title for picking one. A click does nothing on
 * its own. It posts the chosen playlist on the global bus under a tag unique to this adapter, so
 * the code that shows the list listens on getSelectEventTag to learn the choice. This adapter
 * registers no listeners and never changes its list.
 */
package IxbeNex;

import MyClasses.Globals;
import MyClasses.Playlist;

import MyUtils.Uscreen;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.BraroTro.R;

import java.util.List;

public class Playlist_mini_RecyclerAdapter extends RecyclerView.Adapter<Playlist_mini_RecyclerAdapter.MyViewHolder> {

    public List<Playlist> list;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;
        public View parent;
        public MyViewHolder(View view) {
            super(view);
            parent = view;
            title = view.findViewById(R.id.title);
            image = view.findViewById(R.id.icon);
            int wid = (int) (Uscreen.getWidth()/6);
        }
    }

    /**
     * The creation time in milliseconds followed by "adapter"; getSelectEventTag appends
     * "SelectEvent" to it.
     */
    String Id;
    public Playlist_mini_RecyclerAdapter(List<Playlist> playlists) {
        this.list = playlists;
        Id = System.currentTimeMillis()+"adapter";
    }

    public String getSelectEventTag() {
        return Id+"SelectEvent";
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pl_simple_item_layout, parent, false);
        return new MyViewHolder(myView);
    }

    @Override
    public int getItemViewType(int position){
       // Positions inside the list, and position 0, give type 0, and later ones give 1; bound
       // positions therefore get 0.
       return  position >= list.size() && position!=0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Playlist playlist = list.get(position);
        holder.title.setText(playlist.title);
        holder.image.setImageResource(playlist.icon);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The playlist itself is the event payload, posted under this adapter's own select
                // tag.
                Globals.getGlobalEvent().myCallback(playlist, getSelectEventTag());
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
