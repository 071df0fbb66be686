/*
 * Robolectric tests of the download rules. Two tests drive downloads through the app, one through
 * the options dialog and the downloads screen and one through a newly created dnService, waiting
 * on until between steps. The held list lets a test stop AsyncTask background work so that a
 * download is still running when it is paused, and release puts the normal executor back after
 * each test. The third test runs Downloader directly for its three outcomes, and the fourth checks
 * DnInctance's notification progress.
 */
package app.BraroTro;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import All_Events.Event;
import All_Interfaces.EventHandler;
import Db_Utils.DbHelper;
import IxbeNex.SongsDownloading_RecyclerAdapter;
import MyClasses.DnInctance;
import MyClasses.Downloader;
import MyClasses.Globals;
import TheConfig.Config;

import static app.BraroTro.DownloadJobTest.downloadFromOptions;
import static app.BraroTro.DownloadJobTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules downloads rest on: the downloads screen's states, pause/resume and failure, the queue kept over a
 * restart of the download service, Downloader's outcomes and DnInctance's progress. */
public class DownloadRulesTest extends Host {
    /** Background work of AsyncTasks (Downloader) held until runHeld, so a download can be paused while it runs. */
    final List<Runnable> held = new CopyOnWriteArrayList<>();

    /**
     * Every AsyncTask submitted after this is added to held instead of running, until runHeld or
     * release.
     */
    void hold() { ShadowPausedAsyncTask.overrideExecutor(held::add); }

    /**
     * Takes tasks from the front, so they run first in, first out, and it also runs any task
     * queued while emptying; the CopyOnWriteArrayList lets tasks be added during that.
     */
    void runHeld() { while (!held.isEmpty()) held.remove(0).run(); }

    /**
     * Runs after each test so a held executor never carries over into the next one.
     */
    @After
    public void release() { ShadowPausedAsyncTask.overrideExecutor(null); }

    static View row(RecyclerView rv, int position) {
        // A zero height spec is UNSPECIFIED, so the list lays out its rows and a holder exists for
        // the position asked.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a downloads-screen row tells: "downloading" while its progress bar shows, else its status text. */
    static String state(View row) {
        if (row.findViewById(R.id.progress).getVisibility() == View.VISIBLE) return "downloading";
        return ((TextView) row.findViewById(R.id.artist)).getText().toString();
    }

    /**
     * Reads the status the database keeps for the song queued at that position; the tests below
     * expect 0 for a song just queued, 2 after a pause and 1 after a failure.
     */
    int storedStatus(int position) {
        return DbHelper.getInstance(app).getSongStatue(downloadService.list.get(position).song);
    }

    @Test
    public void downloadsScreenPausesResumesAndMarksAFailure() throws Exception {
        MainActivity main = start();
        hold();
        downloadFromOptions(main, song(1, "Morning Light", "The Quiet Hours", "Pop"));
        downloadFromOptions(main, song(99, "Lost Song", "Nobody", "Pop"));
        shadowOf(main).clickMenuItem(R.id.action_downloaded);
        dnActivityViewer screen = (dnActivityViewer) launchNext();
        final RecyclerView queue = screen.findViewById(R.id.recyclerView);
        // With the executor held, the first song shows as downloading and the second waits behind
        // it.
        assertEquals("downloading", state(row(queue, 0)));
        assertEquals("Waiting..", state(row(queue, 1)));

        // The pause is tapped while the download's background work is still held; running it
        // afterwards lets the download end paused and the next song start, which queues exactly
        // one new held task.
        row(queue, 0).findViewById(R.id.play).performClick(); // pause the running download
        runHeld();
        until(() -> held.size() == 1); // the next one has started
        assertEquals("Paused", state(row(queue, 0)));
        assertEquals(2, storedStatus(0));
        assertEquals("downloading", state(row(queue, 1)));

        runHeld(); // id 99: the stand-in answers 404
        // The failed song keeps its place in the queue and its stored status becomes 1, with
        // nothing left held.
        until(() -> "Faild".equals(state(row(queue, 1))));
        assertEquals(1, storedStatus(1));
        assertTrue(held.isEmpty());

        row(queue, 0).findViewById(R.id.play).performClick(); // resume
        // Resuming queues one new held task for the paused song.
        assertEquals(1, held.size());
        runHeld();
        // Once Morning Light finishes, only the failed song is left in the queue.
        until(() -> downloadService.list.size() == 1);
        RecyclerView done = screen.findViewById(R.id.downloadedRecyclerView);
        assertEquals("Morning Light", ((TextView) row(done, 0).findViewById(R.id.title)).getText().toString());
        RecyclerView queueNow = screen.findViewById(R.id.recyclerView);
        assertEquals(1, queueNow.getAdapter().getItemCount());
        // On the screen as it is now, the failed row's text is Faild! rather than the Faild shown
        // right after the failure.
        assertEquals("Faild!", state(row(queueNow, 0)));
        assertTrue(new File(Config.getDownloadFolderPath(), "Morning Light.mp3").length() > 0);
        assertFalse(new File(Config.getDownloadFolderPath(), "Lost Song.mp3").exists());

        // In select mode a tap on a row selects its song.
        SongsDownloading_RecyclerAdapter failed = (SongsDownloading_RecyclerAdapter) queueNow.getAdapter();
        // Select mode is switched on directly rather than by a long click.
        failed.selectMode = true;
        row(queueNow, 0).performClick();
        assertEquals("Lost Song", failed.getSelected().get(0).title);
    }

    @Test
    public void queuedDownloadIsFetchedAfterTheServiceRestarts() throws Exception {
        // The playlists are made first because the finished song is then looked up in the download
        // playlist.
        DbHelper.getInstance(app).initPlaylists(app); // the first run's playlists, as the splash makes them
        hold();
        // Held before addSong, so the download cannot run before the service is made again.
        downloadService.addSong(song(4, "Paper Boats", "Ana Vale", "Folk")); // as MainActivity hands it on
        assertEquals(0, storedStatus(0));

        // the service is killed before the download ran; the system creates it again
        dnService restarted = Robolectric.buildService(dnService.class).create().get();
        // The new service reads the song back with status 0, so the queue outlasts the first
        // service instance.
        assertEquals(1, restarted.list.size());
        assertEquals(0, restarted.list.get(0).status);
        // Lifting the hold lets the download started by downloadNext run instead of being held.
        release();
        restarted.downloadNext();
        until(() -> restarted.list.isEmpty());
        assertEquals(4, Globals.getDownloadPlaylist(DbHelper.getInstance(app)).songs.get(0).SongId);
        assertTrue(new File(Config.getDownloadFolderPath(), "Paper Boats.mp3").length() > 0);
    }

    @Test
    public void dnerCompletesFailsOnHttpErrorAndCancels() throws Exception {
        final List<String> events = new ArrayList<>();
        File dir = new File(Config.getDownloadFolderPath());
        dir.mkdirs();
        File ok = new File(dir, "ok.mp3"), missing = new File(dir, "missing.mp3"), canceled = new File(dir, "canceled.mp3");
        // A Downloader built with run true starts itself in its constructor; the progress handlers
        // ignore their events.
        new Downloader("http://songs.example/musicApp/song.php?id=2", ok.getPath(), true, record(events, "ok failed"), e -> { }, record(events, "ok done"));
        new Downloader("http://songs.example/musicApp/song.php?id=77", missing.getPath(), true, record(events, "missing failed"), e -> { }, record(events, "missing done"));
        // Built with run false so that setCancel(false) can set canceled before execute. The loop
        // then returns 1 after its first read, before writing anything, and onPostExecute sends
        // that to the failed listener.
        Downloader c = new Downloader("http://songs.example/musicApp/song.php?id=5", canceled.getPath(), false, record(events, "canceled failed"), e -> { }, record(events, "canceled done"));
        c.setCancel(false);
        c.execute();
        // The labels are added from onPostExecute, so until waits for all three downloads to end.
        until(() -> events.size() == 3);
        assertTrue(events.contains("ok done") && events.contains("missing failed") && events.contains("canceled failed"));
        // Math.round(1567 * 44.1f / 1152) is 60, so the file must be 60 × 417 = 25,020 bytes.
        assertEquals(Math.round(1567 * 44.1f / 1152) * 417, ok.length());
        // A non-200 answer returns before the output file is opened, so no file is made.
        assertFalse(missing.exists());
        // The canceled download opened its file but wrote no chunk, so the file is empty.
        assertEquals(0, canceled.length());
    }

    /**
     * Each handler only appends its label, so the test can see which listener each download
     * reached.
     */
    static EventHandler record(final List<String> events, final String what) {
        return new EventHandler() {
            @Override public void callback(Event e) { events.add(what); }
        };
    }

    @Test
    public void dnInctanceReportsProgressOnlyWhenThePercentChanges() {
        DnInctance d = new DnInctance(song(1, "Morning Light", "The Quiet Hours", "Pop"), null);
        d.mBuilder = new NotificationCompat.Builder(app, "1");
        // 512 of 2048 gives 25 of a maximum of 100.
        Notification n = d.setNotificationProgress(512, 2048).build();
        assertEquals(25, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // 520 of 2048 still gives 25, and an unchanged percent returns null.
        assertNull(d.setNotificationProgress(520, 2048));
        assertEquals(50, d.setNotificationProgress(1024, 2048).build().extras.getInt(Notification.EXTRA_PROGRESS));

        // Four calls at 30 to 33 percent step through icons 2, 3, 4 and then 1, each showing its
        // own percent out of 100.
        int[] icons = {R.drawable.download_icon_2, R.drawable.download_icon_3, R.drawable.download_icon_4, R.drawable.download_icon_1};
        for (int i = 0; i < 4; i++) {
            n = d.setNotificationProgressForDownoader(30 + i, 100).build();
            assertEquals(icons[i], n.icon);
            assertEquals(30 + i, n.extras.getInt(Notification.EXTRA_PROGRESS));
            assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        }
    }
}
