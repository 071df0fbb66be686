/*
 * Exercises MusicService's next and previous on a three-song queue of 1000 ms fake tracks,
 * switching repeat and shuffle through Globals between steps. A song ends by running the main
 * looper past its remaining time, so the service's own completion handling picks what plays next.
 * assertPlaying first idles 100 ms so an asynchronous start has landed before the song id and
 * state are read.
 */
package app.BraroTro;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import Db_Utils.DbHelper;
import MyClasses.Globals;
import MyClasses.PlayerState;
import MyClasses.Song;
import MyClasses.songData;

import static app.BraroTro.PlaybackJobTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MusicService's next and previous: repeat 0 (all), 1 (to the end), 2 (one), and shuffle. */
public class PlayerRulesTest extends Host {
    /**
     * Songs 1, 2, 3 in that order, rebuilt before each test with matching 1000 ms fake media.
     */
    final List<Song> queue = new ArrayList<>();

    @Before
    public void queue() {
        // The database's playlists are set up before any song plays.
        DbHelper.getInstance(app).initPlaylists(app);
        for (int id = 1; id <= 3; id++) {
            media(url(id), 1000);
            queue.add(new Song("Song " + id, "", "Pop", "Artist", "", "", "", 0, -1, 1000, id, 0));
        }
    }

    @Test
    public void nextAndPreviousFollowRepeat() {
        // Repeat 0 wraps at both ends. play(1) starts song 2, its end gives 3, the next end wraps
        // to 1, previous from 1 wraps to 3, then 2, and two nexts from 2 go 3 then 1.
        Globals.changeRepeatTo(0, app);
        play(1);
        songEnds();
        assertPlaying(3);
        songEnds();
        assertPlaying(1);
        musicService.previous();
        assertPlaying(3);
        musicService.previous();
        assertPlaying(2);
        musicService.next(true);
        musicService.next(true);
        assertPlaying(1);

        // With repeat 1, song 3 finishing leaves the player complete on song 3 instead of
        // wrapping, yet a manual next still wraps to song 1 and play continues from there.
        Globals.changeRepeatTo(1, app);
        play(2);
        songEnds();
        assertEquals(PlayerState.complete, musicService.playerState);
        assertEquals(3, musicService.currentSong.SongId);
        musicService.next(true);
        assertPlaying(1);
        songEnds();
        assertPlaying(2);

        // Repeat 2 replays song 2 when it ends, while next and previous still step through the
        // queue.
        Globals.changeRepeatTo(2, app);
        songEnds();
        assertPlaying(2);
        musicService.next(true);
        assertPlaying(3);
        musicService.previous();
        assertPlaying(2);

        Globals.changeRepeatTo(0, app);
        // A bare Song is played rather than a songData. After next then previous the position is
        // larger than before, so the pair does not restart song 1 from zero, and with repeat 0 its
        // end starts song 1 again rather than song 2.
        musicService.playSong(queue.get(0));
        assertPlaying(1);
        int position = musicService.mediaPlayer.getCurrentPosition();
        musicService.next(true);
        musicService.previous();
        assertPlaying(1);
        assertTrue(musicService.mediaPlayer.getCurrentPosition() > position);
        songEnds();
        assertPlaying(1);
    }

    @Test
    public void shufflePicksAnySongOfTheQueue() {
        Globals.changeShuffleTo(1, app);
        play(0);
        Set<Integer> byNext = new HashSet<>(), byPrevious = new HashSet<>();
        // Forty rounds of next and previous. A HashSet of small Integers prints in ascending
        // order, so "[1, 2, 3]" checks that each id was reached both ways.
        for (int i = 0; i < 40; i++) {
            musicService.next(true);
            idle();
            byNext.add(musicService.currentSong.SongId);
            musicService.previous();
            idle();
            byPrevious.add(musicService.currentSong.SongId);
        }
        assertEquals("[1, 2, 3]", byNext.toString());
        assertEquals("[1, 2, 3]", byPrevious.toString());
        assertEquals(PlayerState.playing, musicService.playerState);

        // Shuffle is still on, yet repeat 2 makes the ending song play again.
        Globals.changeRepeatTo(2, app);
        int current = musicService.currentSong.SongId;
        songEnds();
        assertPlaying(current);

        Globals.changeShuffleTo(0, app);
        musicService.next(true);
        // With shuffle off, next follows queue order and wraps after 3: current % 3 + 1 maps 1 to
        // 2, 2 to 3 and 3 to 1.
        assertPlaying(current % 3 + 1);
    }

    @Test
    public void aFailedSongStopsTheQueueUntilTheUserSkips() {
        // Song 2's media reports an error 500 ms in. It is registered after queue() ran, so it
        // replaces the normal 1000 ms media for that address.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(2)), broken);
        play(1);
        // Song 1 ends and the player moves to song 2 but is not playing it; only the user's next
        // carries on to song 3.
        songEnds();
        assertEquals(2, musicService.currentSong.SongId);
        assertFalse(musicService.mediaPlayer.isPlaying());
        musicService.next(true);
        assertPlaying(3);
    }

    void play(int index) {
        // songData pairs the song to play with the queue it belongs to; the middle argument is
        // passed as null here.
        musicService.playSong(new songData(queue.get(index), null, queue));
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the playing song run to its end, where the player moves on by itself. */
    void songEnds() {
        // Time left in the current track plus 10 ms, so the completion is due when the looper
        // runs; at position 100 of 1000 that is 910 ms.
        int left = musicService.mediaPlayer.getDuration() - musicService.mediaPlayer.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left + 10));
    }

    void assertPlaying(int songId) {
        idle();
        assertEquals(songId, musicService.currentSong.SongId);
        assertEquals(PlayerState.playing, musicService.playerState);
    }
}
