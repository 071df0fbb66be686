package app.BraroTro;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import Db_Utils.DbHelper;
import MyClasses.Song;

import static app.BraroTro.SearchJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: songs added to a playlist through PlaylistSelector, from the song options and from select mode. */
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
}
