/*
 * Drives playback end to end through MainActivity and the MusicService that Host binds. A search
 * result starts a song, then the on-screen controls, the queue dialog, the foreground
 * notification's buttons and headset presses each pause, resume or move along the three-song
 * queue. Fake media of 200000 ms is registered for each song address before the activity starts.
 * playing and state poll with until because the service changes asynchronously, while
 * notificationButton and headsetClicks run the main looper so a click takes effect before the next
 * check.
 */
package app.BraroTro;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import Db_Utils.DbHelper;
import MyClasses.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A searched song plays, and the player, its notification and the headset button drive it. */
public class PlaybackJobTest extends Host {
    /**
     * Builds the same stream address that Song.getStream returns for an id; PlayerRulesTest reuses
     * it to register its fake media.
     */
    static String url(int id) { return "http://songs.example/musicApp/song.php?id=" + id; }

    @Test
    public void playerNotificationAndHeadsetDrivePlayback() throws Exception {
        // Each song lasts 200000 ms, so setting the seek bar to 50 below expects a position of
        // 100000 ms, half the track.
        for (int id : new int[]{2, 3, 6}) media(url(id), 200000);
        MainActivity main = start();
        // "ve" finds Slow River (2), City Lights (3, by Night Drive) and Night Drive (6): next and previous differ.
        searchResults(this, main, "ve").getChildAt(0).performClick();
        playing(2);
        assertEquals("Slow River", main.title.getText().toString());

        // play pauses and play2 resumes; both are checked on the service and its MediaPlayer, not
        // on the buttons.
        main.play.performClick();
        assertEquals(PlayerState.pause, musicService.playerState);
        assertFalse(musicService.mediaPlayer.isPlaying());
        main.play2.performClick();
        assertTrue(musicService.mediaPlayer.isPlaying());

        SeekBar bar = main.progressBar;
        // setProgress alone does not seek; the bar's listener must get onStopTrackingTouch, as
        // when a finger lifts, for the player to jump.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100000, musicService.mediaPlayer.getCurrentPosition());
        // After the bar is reset to 0 and the clock runs 1100 ms, the player's periodic update
        // must put it back to 50. The time text reads 01:40 or 01:41, since 100000 ms plus up to
        // 1100 ms of play crosses at most one more second.
        bar.setProgress(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(50, bar.getProgress());
        assertTrue(main.progressText.getText().toString().matches("01:4[01]"));

        // The queue is 2, 3, 6 in search order, so next from 2 gives 3 and previous returns to 2.
        main.next.performClick();
        playing(3);
        main.previous.performClick();
        playing(2);

        main.playinglistBtn.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // The playing-list dialog shows all three search results as the queue.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        list.dismiss();

        notificationButton(R.id.play_pause);
        assertEquals(PlayerState.pause, musicService.playerState);
        notificationButton(R.id.play_pause);
        assertEquals(PlayerState.playing, musicService.playerState);
        notificationButton(R.id.next);
        playing(3);
        notificationButton(R.id.previews);
        playing(2);

        // One press toggles pause and play, two quick presses skip to the next song, and three go
        // back to the previous one.
        headsetClicks(1);
        state(PlayerState.pause);
        headsetClicks(1);
        state(PlayerState.playing);
        headsetClicks(2);
        playing(3);
        headsetClicks(3);
        playing(2);

        notificationButton(R.id.close);
        assertFalse(musicService.mediaPlayer.isPlaying());
    }

    /** Opened with a stored song's id before the music service is bound: the song plays once it is. */
    @Test
    public void songIdExtraPlaysOnceTheServiceIsBound() throws Exception {
        media(url(6), 200000);
        DbHelper db = DbHelper.getInstance(app);
        db.initPlaylists(app);
        int id = db.addSongToPlaylist(DownloadJobTest.song(6, "Night Drive", "Lena Park", "Pop"), db.getPlaylists(false).get(0), false);
        // The extra is the database row id returned by addSongToPlaylist, passed as text, not the
        // song id 6; playing(6) shows the row resolves to the stored song.
        launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("song", "" + id));
        playing(6);
    }

    /** Searches from the search box and returns the laid-out rows of the results screen that opens. */
    static RecyclerView searchResults(Host host, MainActivity main, String query) throws Exception {
        RecyclerView rows = SearchJobTest.searchResults(host, main, query).findViewById(R.id.recyclerView);
        // Measuring and laying out makes the RecyclerView create its rows; without it
        // getChildAt(0) in the caller has nothing to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    /**
     * Polls until the service reports songId as current and its state as playing, then also checks
     * the MediaPlayer itself, since the state field alone does not prove sound is playing.
     */
    void playing(final int songId) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return musicService.currentSong.SongId == songId && musicService.playerState == PlayerState.playing;
            }
        });
        assertTrue(musicService.mediaPlayer.isPlaying());
    }

    void state(final PlayerState state) throws Exception {
        until(new Callable<Boolean>() { public Boolean call() { return musicService.playerState == state; } });
    }

    /** Taps a button of the player's notification, as the notification shade shows it. */
    void notificationButton(int id) {
        Notification n = shadowOf(musicService).getLastForegroundNotification();
        // Applying the notification's RemoteViews into a throwaway parent gives real views whose
        // clicks fire the pending intents set on them; idling the looper delivers the result to
        // the service.
        n.contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the headset button quickly the given times; Android hands each press on to the service. */
    void headsetClicks(int times) {
        // Drains services started earlier, so that the next getNextStartedService below is the one
        // this press started.
        while (shadowOf(app).getNextStartedService() != null) { }
        for (int i = 0; i < times; i++) {
            Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            // MediaButtonReceiver answers the broadcast by starting MusicService with the key
            // event; the test checks that start and hands the intent to the bound service itself.
            app.sendBroadcast(press);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
            // onStartCommand is called directly with start ids 1, 2, 3, so successive presses
            // reach the service back to back without the clock moving between them.
            musicService.onStartCommand(started, 0, i + 1);
        }
    }
}
