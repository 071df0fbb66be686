package app.BraroTro;

import IxbeNex.Playlist_mini_RecyclerAdapter;

import MyClasses.Song;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PlaylistSelector extends MyBaseActivity {


    Song song;


    Playlist_mini_RecyclerAdapter adapter;
    RecyclerView recycler;
    RelativeLayout createHolder;
    ImageView createIcon;
    TextView createText;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);



    }



    @Override
    public void onBackPressed() {

            setResult(RESULT_CANCELED,new Intent());
           finish();
    }
}
