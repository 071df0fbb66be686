package app.BraroTro;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import Db_Utils.DbHelper;
import MyClasses.Globals;
import MyClasses.Song;
import My_Fragments.localMusicFragment;
import My_Fragments.searchFragment;
import webservice.WebService;

import static app.BraroTro.SearchJobTest.row;
import static app.BraroTro.SearchJobTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Songs added to a playlist through PlaylistSelector, from the song options and from select mode. */
public class PlaylistPickerJobTest extends Host {

    static List<Integer> songIds(int playlistId) {
        List<Integer> ids = new ArrayList<>();
        for (Song s : DbHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getSongsForPlaylist(playlistId)) ids.add(s.SongId);
        return ids;
    }

    @Test
    public void addFromSongOptionsAndFromSelectMode() throws Exception {
        PlaylistViewerActivity viewer = SearchJobTest.searchResults(this, start(), "night");
        RecyclerView results = viewer.findViewById(R.id.recyclerView);

        // Song options: "add" opens the picker with the song; picking a playlist stores it there.
        row(results, "Night Drive").findViewById(R.id.options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
        PlaylistSelector picker = (PlaylistSelector) launchNext();
        row(picker.recycler, "Playlist 1").performClick();
        assertTrue(picker.isFinishing());
        assertEquals("[6]", songIds(4).toString());

        // Select mode: a long press shows the select bar; its "add" asks the picker for a playlist, and the
        // selected songs go into the one picked.
        row(results, "City Lights").performLongClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.optionsHolder).getVisibility());
        row(results, "City Lights").performClick();
        row(results, "Night Drive").performClick();
        viewer.findViewById(R.id.add).performClick();
        Intent request = shadowOf(viewer).peekNextStartedActivityForResult().intent;
        picker = (PlaylistSelector) launchNext();
        row(picker.recycler, "Playlist 2").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(viewer).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("[3, 6]", songIds(5).toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.optionsHolder).getVisibility());
    }

    /** Select mode with nothing ticked: "add" on the Search tab's bar and on My Music's shows the toast, not the picker. */
    @Test
    public void addWithNothingSelectedShowsToastAndNoPicker() throws Exception {
        WebService.setConfig("{\"status\":0,\"interRate\":3,\"selectedTab\":0,\"interOnSpash\":false,\"bannerPosition\":2,\"search\":\"night\"}");
        Globals.searchPlaylist = null;
        Phone.add(11, "Sunset Walk", "Lena Park", songFile("walk.mp3", 20), 200000);
        MainActivity main = start();
        View search = tab(main, searchFragment.class).getView();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        until(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2);
        View phone = tab(main, localMusicFragment.class).getView();
        for (View page : new View[]{search, phone}) {
            while (shadowOf(app).getNextStartedActivity() != null) { }
            ShadowToast.reset();
            row(page.findViewById(R.id.recyclerView), page == search ? "Night Drive" : "Sunset Walk").performLongClick();
            page.findViewById(R.id.add).performClick();
            assertEquals(app.getString(R.string.no_song_selected), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
