package app.BraroTro;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import My_Fragments.mainFragment;
import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import TheConfig.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The explorer playlists. After the splash applies the config only three tabs exist and the explorer is not
 * among them; MainActivity shows it when Android restores the app's task in a new process, where the splash does not
 * run and Config keeps its own defaults (five tabs, explorer at 1). The test goes that way: a first run, then the
 * process restarted on MainActivity.
 */
public class ExplorerJobTest extends Host {

    @Test
    public void explorerGridOpensPlaylistInViewer() throws Exception {
        start();
        closeActivities();
        controllers.clear();
        Config.tabsSize = 5; Config.MyLibPos = 0; Config.ExplorerPos = 1; Config.SearchPos = 2; Config.AlbPos = 3;
        Config.LocalMusic = 4; Config.selectedTab = 0;
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));

        final RecyclerView explorer = SearchJobTest.tab(main, mainFragment.class).getView().findViewById(R.id.recyclerView);
        until(() -> explorer.getAdapter() != null);
        assertEquals(2, explorer.getAdapter().getItemCount());
        LibraryJobTest.longPress(SearchJobTest.row(explorer, "Road Trip"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A library playlist deleted redraws the grid; each card keeps one listener on its playlist.
        LibraryJobTest.option(SearchJobTest.row(LibraryJobTest.library(main), "Playlist 1"), R.id.remove);
        LibraryJobTest.confirm();
        SearchJobTest.row(explorer, "Road Trip");
        for (Playlist p : Globals.getExplorerPlaylist()) assertEquals(1, listeners(p.getDataUpdatedTag()));

        int songListeners = listeners(Globals.playerPlay);
        SearchJobTest.row(explorer, "Chill Mix").performClick();
        PlaylistViewerActivity viewer = (PlaylistViewerActivity) launchNext();
        assertEquals("Chill Mix", SearchJobTest.text(viewer.getWindow().getDecorView(), R.id.title));
        List<Song> songs = SearchJobTest.songs(viewer).list;
        assertEquals(3, songs.size());
        assertEquals(2, songs.get(0).SongId);
        assertEquals(4, songs.get(1).SongId);
        assertEquals(1, songs.get(2).SongId);

        // Closed, the viewer leaves no listener of its song list behind.
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        assertEquals(songListeners, listeners(Globals.playerPlay));
    }
}
