/*
 * Drives the My Library tab through the real activities: creating a playlist with and without a
 * title, opening it in the viewer, and long-pressing it. It also covers the play, download, clear
 * and remove options. One test holds Ion's worker behind a latch so that a cover request answers
 * only after its row has been reused for another song. The static helpers library, titles,
 * longPress, option and confirm are reused by the other job tests.
 */
package app.BraroTro;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import Db_Utils.DbHelper;
import MyClasses.DnInctance;
import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import My_Fragments.userLibraryFragment;

import static app.BraroTro.SearchJobTest.row;
import static app.BraroTro.SearchJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Library, the first tab. */
public class LibraryJobTest extends Host {

    /**
     * Finds the list inside the userLibraryFragment tab; the tab's view must already exist, so
     * call it after start().
     */
    static RecyclerView library(MainActivity main) {
        return SearchJobTest.tab(main, userLibraryFragment.class).getView().findViewById(R.id.recyclerView);
    }

    /**
     * Titles in list order, for membership checks against DbHelper results or
     * Globals.allPlaylists.
     */
    static List<String> titles(List<Playlist> playlists) {
        List<String> titles = new ArrayList<>();
        for (Playlist p : playlists) titles.add(p.title);
        return titles;
    }

    @Test
    public void libraryListsCreatesAndOpensPlaylists() throws Exception {
        MainActivity main = start();
        RecyclerView list = library(main);
        // A new run's database has an empty "Playlist 1", so its label shows zero songs and zero
        // minutes.
        assertEquals("0 Song  | 00:00 min", text(row(list, "Playlist 1"), R.id.songsCount));

        View fragment = SearchJobTest.tab(main, userLibraryFragment.class).getView();
        fragment.findViewById(R.id.create).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.create).performClick();
        // An empty title is refused with a toast. The dialog stays open and the database still
        // holds six playlists.
        assertEquals(app.getString(R.string.title_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        assertEquals(6, DbHelper.getInstance(app).getPlaylists(false).size());

        ((EditText) create.findViewById(R.id.title)).setText("Gym");
        create.findViewById(R.id.create).performClick();
        assertFalse(create.isShowing());
        assertTrue(titles(DbHelper.getInstance(app).getPlaylists(false)).contains("Gym"));

        // Clicking the new row starts the viewer; launchNext builds it from the intent the row
        // fired.
        row(list, "Gym").performClick();
        PlaylistViewerActivity viewer = (PlaylistViewerActivity) launchNext();
        assertEquals("Gym", text(viewer.getWindow().getDecorView(), R.id.title));
        // The new playlist has no songs, so the viewer shows its empty-state view.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.playlist_empty).getVisibility());

        // A long press shows the options alone; lifting the finger opens no viewer.
        longPress(row(list, "Gym"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No intent is queued, which proves that lifting the finger after the long press did not
        // also fire a click.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Holds a finger on a view for a second, then lifts it. */
    static void longPress(View v) {
        // Both events share the down time t. The up event is stamped t+1000, after a one-second
        // idle that lets the long-press timeout run. The final idle delivers anything the up event
        // posted.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songRowKeepsItsOwnCoverWhenAnotherSongsCoverArrivesLate() throws Exception {
        MainActivity main = start();
        DbHelper db = DbHelper.getInstance(app);
        Playlist mine = null;
        for (Playlist p : Globals.allPlaylists) if (p.title.equals("Playlist 1")) mine = p;
        // Only the first song has a cover URL. The second has none, so its row should show the
        // default cover.
        mine.addSong(new Song("Slow River", "", "Acoustic", "Ana Vale", "", "http://covers.example/covers/late.png", "", 0, -1, 1567, 2, 0), true, db, true, true);
        mine.addSong(new Song("Paper Boats", "", "Folk", "Ana Vale", "", "", "", 0, -1, 1045, 4, 0), true, db, true, true);
        // The latch blocks Ion's server thread. Cover requests queue but get no answer until
        // countDown.
        final CountDownLatch gate = new CountDownLatch(1);
        final boolean[] answered = {false};
        RecyclerView rows;
        // Posted before the viewer opens, so the first song's cover request is already stuck
        // behind the gate.
        Ion.getDefault(app).getServer().post(() -> { try { gate.await(); } catch (InterruptedException ignored) { } });
        try { // Ion answers nothing until the first song is deleted and its row shows the second one
            row(library(main), "Playlist 1").performClick();
            PlaylistViewerActivity viewer = (PlaylistViewerActivity) launchNext();
            rows = viewer.findViewById(R.id.recyclerView);
            // Selecting and deleting row 0 makes the remaining row show Paper Boats. A view that
            // asked for Slow River's cover may now belong to Paper Boats.
            MyMusicJobTest.select(rows, 0);
            viewer.findViewById(R.id.delete).performClick();
            row(rows, "Paper Boats");
            // asked again, the late cover is answered together with the rows' requests
            Ion.with(app).load("http://covers.example/covers/late.png").asBitmap().setCallback((e, b) -> answered[0] = true);
        } finally {
            // Released in finally so that a failed step cannot leave Ion's thread blocked for
            // later tests.
            gate.countDown();
        }
        // The fresh request's callback sets answered, so by then the late cover has been delivered
        // to any waiting view.
        until(() -> answered[0]);
        ImageView image = row(rows, "Paper Boats").findViewById(R.id.headerPlayerCover);
        // The row still shows song_cover; the two drawables are compared by intrinsic width.
        assertEquals(app.getDrawable(R.drawable.song_cover).getIntrinsicWidth(), image.getDrawable().getIntrinsicWidth());
    }

    /** Taps a playlist row's options, then one of the options. */
    static void option(View row, int option) {
        // The options dialog is the latest dialog shown, so this must run right after the row's
        // options button opens it.
        row.findViewById(R.id.options).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    static void confirm() {
        // Clicks the confirm button of whichever dialog was shown last, so call it straight after
        // the option that asks.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void playlistOptionsPlayDownloadClearAndDelete() throws Exception {
        MainActivity main = start();
        RecyclerView list = library(main);
        DbHelper db = DbHelper.getInstance(app);
        Playlist mine = null;
        for (Playlist p : Globals.allPlaylists) if (p.title.equals("Playlist 1")) mine = p;
        mine.addSong(new Song("Slow River", "", "Acoustic", "Ana Vale", "", "", "", 0, -1, 1567, 2, 0), true, db, true, true);
        mine.addSong(new Song("Paper Boats", "", "Folk", "Ana Vale", "", "", "", 0, -1, 1045, 4, 0), true, db, true, true);
        final int id = mine.id;
        // The value 1567 is also the player's media length for song 2's URL below, so the lengths
        // read as milliseconds: 1567 + 1045 = 2612 ms, shown as 00:02.
        assertEquals("2 Song  | 00:02 min", text(row(list, "Playlist 1"), R.id.songsCount));

        // The play option starts the first song, id 2, so only its URL needs media info.
        media("http://songs.example/musicApp/song.php?id=2", 1567);
        option(row(list, "Playlist 1"), R.id.play);
        until(() -> musicService.currentSong != null && musicService.currentSong.SongId == 2);

        option(row(list, "Playlist 1"), R.id.download);
        List<Integer> queued = new ArrayList<>();
        for (DnInctance d : downloadService.list) queued.add(d.song.SongId);
        // The download option should queue both songs. The queue is printed in the failure
        // message.
        assertTrue(queued.toString(), queued.contains(2) && queued.contains(4));

        File own = songFile("Own Tune.mp3", 10); // a phone song: clearing the playlist keeps its file
        Song local = new Song("Own Tune", "", "", "Me", "", "", own.getPath(), 0, -1, 261, 0, 0);
        local.isLocalMusic = true;
        mine.addSong(local, true, db, true, true);
        option(row(list, "Playlist 1"), R.id.clear);
        confirm();
        // The file outlives the clear, and the playlist then has no song rows in the database.
        assertTrue(own.exists());
        assertEquals(0, DbHelper.getInstance(app).getSongsForPlaylist(id).size());
        assertEquals("0 Song  | 00:00 min", text(row(list, "Playlist 1"), R.id.songsCount));

        option(row(list, "Playlist 1"), R.id.remove);
        confirm();
        assertFalse(titles(DbHelper.getInstance(app).getPlaylists(false)).contains("Playlist 1"));
        assertFalse(titles(Globals.allPlaylists).contains("Playlist 1"));
        // Removing "Playlist 1" leaves five rows in the adapter.
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
