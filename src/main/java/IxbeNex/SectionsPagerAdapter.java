/*
 * Supplies the main screen's tab pages and titles. Each position is mapped to a fragment or a
 * title by comparing it with the position constants in Config, and the page count is
 * Config.tabsSize. Fragments come from each class's getInstance and are not built here. As a
 * FragmentStatePagerAdapter, it lets the library destroy pages that move out of reach and save
 * their state.
 */
package IxbeNex;

import My_Fragments.localMusicFragment;
import My_Fragments.mainFragment;
import My_Fragments.searchFragment;
import My_Fragments.userLibraryFragment;

import TheConfig.Config;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.BraroTro.R;


public class SectionsPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Used only to look up tab title strings.
     */
    public Context context;
    public SectionsPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        context = c;
    }

    @Override
    public Fragment getItem(int position) {
        // A position that matches none of the constants returns null.
        if(position == Config.MyLibPos) return userLibraryFragment.getInstance();
        if(position == Config.ExplorerPos) return mainFragment.getInstance();
        if(position == Config.SearchPos) return searchFragment.getInstance();
        if(position == Config.LocalMusic) return localMusicFragment.getInstance();
        return null;
    }

    @Override
    public int getCount() {
        return Config.tabsSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions that match no constant get an empty title.
        if(position == Config.MyLibPos) return context.getString(R.string.myLibTitle);
        if(position == Config.AlbPos) return context.getString(R.string.Albums);
        if(position == Config.ExplorerPos) return context.getString(R.string.explorTitle);
        if(position == Config.SearchPos) return context.getString(R.string.search);
        if(position == Config.LocalMusic) return context.getString(R.string.myMusicTitle);
        return "";
    }
}
