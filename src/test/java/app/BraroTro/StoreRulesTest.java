package app.BraroTro;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import All_Events.MyEventObj;
import All_Interfaces.EventHandler;
import BrataVex.Listner;
import Db_Utils.DbHelper;
import MyClasses.Globals;
import MyClasses.Song;
import MyUtils.Utime;

import static app.BraroTro.DownloadJobTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the stored data and the event bus rest on: DbHelper, My_EventDispatcher, Utime. */
public class StoreRulesTest extends Host {

    @Test
    public void dbHelperRefusesADuplicateKeepsStatusByRowAndDeletes() {
        DbHelper db = DbHelper.getInstance(app);
        db.initPlaylists(app);
        Song s = song(2, "Slow River", "Ana Vale", "Acoustic"), copy = s.clone();
        assertTrue(db.addSongToPlaylist(s, db.getPlaylistById(1), false) > 0);
        assertEquals(-1, db.addSongToPlaylist(song(2, "Slow River", "Ana Vale", "Acoustic"), db.getPlaylistById(1), false));
        assertTrue(db.addSongToPlaylist(copy, db.getPlaylistById(4), false) > 0); // another playlist takes it
        assertEquals(1, db.getSongsForPlaylist(1).size());

        assertEquals(0, db.getSongStatue(s));
        s.setDownloadFaild(db);
        assertEquals(1, db.getSongStatue(s));
        s.setDownloadPaused(db);
        assertEquals(2, db.getSongStatue(s));
        assertEquals(0, db.getSongStatue(copy));
        s.setDownloadStateNormal(db);
        assertEquals(0, db.getSongStatue(s));

        final List<Object> removed = new ArrayList<>();
        Globals.getGlobalEvent().addEventListner(Globals.SongRemovedEventTag, e -> removed.add(e.obj));
        assertTrue(db.deleteSong(s));
        assertEquals(Arrays.asList(s), removed);
        assertNull(db.getSong(s.id));
        assertEquals(0, db.getSongsForPlaylist(1).size());
        assertEquals(2, db.getSongsForPlaylist(4).get(0).SongId);
    }

    @Test
    public void dispatcherMatchesTypesByValueAndRemovesListeners() {
        MyEventObj bus = new MyEventObj();
        final List<String> got = new ArrayList<>();
        EventHandler a = e -> got.add("a" + e.obj), b = e -> got.add("b" + e.obj);
        Listner la = bus.addEventListner("tag", a);
        bus.addEventListner(new String("tag"), b);
        bus.addEventListner("other", e -> got.add("other"));
        bus.myCallback(1, new String("tag"));
        assertEquals(Arrays.asList("a1", "b1"), got);

        bus.removeEventListner(la);
        bus.myCallback(2, "tag");
        bus.removeEventListner(b);
        bus.myCallback(3, "tag");
        assertEquals(Arrays.asList("a1", "b1", "b2"), got);

        bus.addEventListner("x", a);
        bus.addEventListner("y", a);
        bus.removeEventListner(a); // the first listener with this handler only
        bus.myCallback(4, "x");
        bus.myCallback(5, "y");
        bus.myCallback(null, "other");
        assertEquals(Arrays.asList("a1", "b1", "b2", "a5", "other"), got);

        bus.removeAllListners();
        bus.myCallback(6, "y");
        assertEquals(5, got.size());
    }

    @Test
    public void utimeFormatsMinutesAndSeconds() {
        assertEquals("00:00", Utime.getTimeAsSctringFromMs(999));
        assertEquals("00:09", Utime.getTimeAsSctringFromMs(9000));
        assertEquals("02:05", Utime.getTimeAsSctringFromMs(125999));
        assertEquals("100:00", Utime.getTimeAsSctringFromMs(6000000));
        assertEquals("00:59", Utime.getTimeAsSctringFromS(59));
        assertEquals("01:09", Utime.getTimeAsSctringFromS(69));
        assertEquals("10:00", Utime.getTimeAsSctringFromS(600));
    }
}
