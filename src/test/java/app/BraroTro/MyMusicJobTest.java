/*
 * Puts three MP3 files on the phone through Host.Phone, starts the app and switches to the My
 * Music tab. It then checks that the search view filters the list by title or artist. Select mode
 * is entered with a long press, and its bar plays, shares or deletes the chosen rows. Each step
 * reads back the adapter's list, the music service or the started intent. The helpers titles and
 * select are also used by LibraryJobTest.
 */
package app.BraroTro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import IxbeNex.Songs_RecyclerAdapter;
import MyClasses.Globals;
import MyClasses.PlayerState;
import MyClasses.Song;
import My_Fragments.localMusicFragment;
import TheConfig.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's songs on the My Music tab, filtered as the user types, and select mode's play, share, delete. */
public class MyMusicJobTest extends Host {

    @Test
    public void phoneSongsFilterAndSelectModePlayShareDelete() throws Exception {
        // Each file is 20 silent frames. Phone.add lists it in the MediaStore and registers a
        // 200-second media length for its path.
        File walk = songFile("walk.mp3", 20), rain = songFile("rain.mp3", 20), run = songFile("run.mp3", 20);
        Phone.add(11, "Sunset Walk", "Lena Park", walk, 200000);
        Phone.add(12, "Rain Song", "Tom Reed", rain, 200000);
        Phone.add(13, "Morning Run", "Lena Park", run, 200000);
        final MainActivity main = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((SmartTabLayout) main.findViewById(R.id.smartTabLayout)).getTabAt(Config.LocalMusic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        localMusicFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof localMusicFragment) tab = (localMusicFragment) f;
        RecyclerView rows = tab.getView().findViewById(R.id.recyclerView);
        // Phone's query returns rows in insertion order and ignores the sort argument, so the list
        // follows the order of the Phone.add calls.
        assertEquals("[Sunset Walk, Rain Song, Morning Run]", titles(rows));
        for (int i = 0; i < 3; i++) { // the frames that end the pager's scroll drop My Library's page and its list's listeners
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After those frames, exactly one listener for playlist deletion is expected on the global
        // event bus.
        assertEquals(1, listeners(Globals.PlaylistDeletedEventTag));

        // "lena" matches the artist Lena Park in lower case, which keeps two songs. "rain" matches
        // only the title Rain Song.
        main.searchView.setQuery("lena", false);
        assertEquals("[Sunset Walk, Morning Run]", titles(rows));
        main.searchView.setQuery("rain", false);
        assertEquals("[Rain Song]", titles(rows));
        main.searchView.setQuery("", false);
        // Clearing the query brings back all three titles, counted by splitting the list's string
        // form on commas.
        assertEquals(3, titles(rows).split(",").length);

        View bar = tab.getView().findViewById(R.id.optionsHolder);
        // The long press on row 1 starts select mode and the bar appears. Playing the selection
        // queues two songs with Rain Song current, and the bar hides afterwards.
        select(rows, 1, 2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.play).performClick();
        until(new Callable<Boolean>() { public Boolean call() { return musicService.playerState == PlayerState.playing; } });
        assertEquals("Rain Song", musicService.currentSong.title);
        assertEquals(2, musicService.songs.size());
        assertEquals(View.GONE, bar.getVisibility());

        // Drains every earlier started intent so that the next read returns the share intent.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        select(rows, 0);
        bar.findViewById(R.id.share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Selecting only row 0 shares a single file URI, the one for walk.mp3.
        assertEquals("[" + Uri.fromFile(walk) + "]", files.toString());

        select(rows, 0);
        bar.findViewById(R.id.delete).performClick();
        // The delete confirmation is a SweetAlert dialog, so its confirm button comes from that
        // library's R.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Rain Song, Morning Run]", titles(rows));
        // Only the selected song's file is removed from disk; rain.mp3 is untouched.
        assertFalse(walk.exists());
        assertTrue(rain.exists());
        // The deleted song stays gone once the list is filtered and reloaded.
        main.searchView.setQuery("lena", false);
        assertEquals("[Morning Run]", titles(rows));
        main.searchView.setQuery("", false);
        assertEquals("[Rain Song, Morning Run]", titles(rows));
    }

    static String titles(RecyclerView rows) {
        List<String> t = new ArrayList<>();
        // Reads the adapter's backing list, not the drawn views, so filtering is seen even before
        // a layout pass.
        for (Song s : ((Songs_RecyclerAdapter) rows.getAdapter()).list) t.add(s.title);
        return t.toString();
    }

    /** Long-presses the first given row to enter select mode, then taps the given rows. */
    static void select(RecyclerView rows, int... positions) {
        // A measure and a 1080x1920 layout create the child views that getChildAt needs.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(positions[0]).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out again after the long press, so the taps reach the rows as they stand in select
        // mode.
        rows.layout(0, 0, 1080, 1920);
        for (int p : positions) rows.getChildAt(p).performClick();
    }
}
