/*
 * Feeds hand-written JSON strings to SongsParser and PlaylistParser and checks every parsed field
 * through one joined string, so a single assertion covers all fields in order. The song parser
 * reads its array under "response" and the playlist parser reads under "playlists". A non-JSON
 * body or the other parser's key yields null for the whole list, not an empty one.
 */
package app.BraroTro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import MyClasses.Playlist;
import MyClasses.PlaylistParser;
import MyClasses.Song;
import MyClasses.SongsParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The web service's JSON: bad JSON gives null; a bad entry gives a null entry, a bad song in a playlist is left out. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * One complete song entry reused in both parsers' inputs; its id 3 shows up both as SongId and
     * in the stream address.
     */
    static final String SONG = "{\"id\":3,\"title\":\"City Lights\",\"artist\":\"Night Drive\",\"genre\":\"Electronic\","
            + "\"img\":\"i\",\"artist_image\":\"a\",\"duration\":2612}";

    @Test
    public void badJsonGivesNullAndBadEntriesGiveNullEntries() {
        assertNull(SongsParser.parseSongs("not json"));
        assertNull(SongsParser.parseSongs("{\"songs\":[" + SONG + "]}"));
        // The second entry has only an id and a title, so the list keeps two slots but the second
        // slot is null.
        List<Song> songs = SongsParser.parseSongs("{\"response\":[" + SONG + ",{\"id\":7,\"title\":\"No artist\"}]}");
        assertEquals(2, songs.size());
        Song s = songs.get(0);
        // size is not in the JSON and reads 0; the other seven values come straight from SONG.
        assertEquals("City Lights|Night Drive|Electronic|i|a|3|2612|0", s.title + "|" + s.artist + "|" + s.genre + "|"
                + s.image + "|" + s.artistImg + "|" + s.SongId + "|" + s.duration + "|" + s.size);
        assertEquals("http://songs.example/musicApp/song.php?id=3", s.getStream());
        assertNull(songs.get(1));

        assertNull(PlaylistParser.parsePlaylists("<html>"));
        // Valid JSON with only a "response" key still gives null, because the playlist parser
        // finds no "playlists" array.
        assertNull(PlaylistParser.parsePlaylists("{\"response\":[]}"));
        // The first playlist holds one full song and one song with only an id, and only the full
        // song is kept. The second playlist has no "songs" key, so it parses as a null entry.
        List<Playlist> playlists = PlaylistParser.parsePlaylists("{\"playlists\":[{\"id\":1,\"title\":\"Chill Mix\","
                + "\"genre\":\"Acoustic\",\"cover\":\"c\",\"songs\":[" + SONG + ",{\"id\":9}]},{\"title\":\"No songs\"}]}");
        assertEquals(2, playlists.size());
        Playlist p = playlists.get(0);
        assertEquals("Chill Mix|Acoustic|c|1", p.title + "|" + p.genre + "|" + p.cover + "|" + p.id);
        assertEquals(1, p.songs.size());
        assertEquals(3, p.songs.get(0).SongId);
        assertNull(playlists.get(1));
    }
}
