/*
 * Checks that the player's like button and a song's options dialog both write the Favorite
 * playlist. A search for "night" is played row by row. After each step the test reads the song ids
 * straight from the app's database file, so every assertion checks stored rows rather than
 * in-memory state. playing() uses Host.until to wait for the music service.
 */
package app.BraroTro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import MyClasses.PlayerState;

import static app.BraroTro.PlaybackJobTest.url;
import static org.junit.Assert.assertEquals;

/** The player's like button and the song options' favourite row keep the Favorite playlist. */
public class FavouritesJobTest extends Host {

    @Test
    public void likeButtonTogglesAndSongOptionsAddToFavourites() throws Exception {
        // Both songs get 200-second media info, so the shadow player can prepare whichever of them
        // is played.
        media(url(3), 200000);
        media(url(6), 200000);
        MainActivity main = start();
        RecyclerView rows = PlaybackJobTest.searchResults(this, main, "night");
        rows.getChildAt(0).performClick();
        playing(3);
        // The like button toggles. The first click stores song 3 and the second removes it, giving
        // "[3]" and then "[]".
        main.like.performClick();
        assertEquals("[3]", favourites());
        main.like.performClick();
        assertEquals("[]", favourites());

        // The favourite row in the options dialog adds song 6 without playing it. Liking song 6
        // once it plays then removes it again, which shows that the button and the dialog act on
        // the same playlist rows.
        rows.getChildAt(1).findViewById(R.id.options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.favorite).performClick();
        assertEquals("[6]", favourites());
        rows.getChildAt(1).performClick();
        playing(6);
        main.like.performClick();
        assertEquals("[]", favourites());
    }

    /**
     * Matching the id as well as the state keeps a still-playing song 3 from ending the wait for
     * song 6.
     */
    void playing(final int songId) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return musicService.playerState == PlayerState.playing && musicService.currentSong.SongId == songId;
            }
        });
    }

    /** The song ids stored in the Favorite playlist (id 1), read from the app's database file. */
    String favourites() {
        // Opened read-only on the database file itself, not through DbHelper, so only rows
        // actually written are seen.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("music.DB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<Integer> ids = new ArrayList<>();
        // There is no ORDER BY, but the test only ever expects zero or one id, so order does not
        // matter.
        try (Cursor c = db.rawQuery("SELECT SongId FROM song WHERE PlaylistId = ?", new String[]{"1"})) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        } finally {
            // The cursor closes first through try-with-resources, then the database closes even if
            // the query throws.
            db.close();
        }
        return ids.toString();
    }
}
