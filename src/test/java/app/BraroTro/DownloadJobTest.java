package app.BraroTro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;


import Db_Utils.DbHelper;
import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import TheConfig.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, and the ID3 tags written into a downloaded song. */
public class DownloadJobTest extends Host {

    /** A catalogue song as SongsParser builds it from a search result. */
    static Song song(int id, String title, String artist, String genre) {
        return new Song(title, "", genre, artist, "", "http://covers.example/covers/" + id + ".png", "", 0, -1, 2000, id, 0);
    }

    /** Taps "download" in the song's options dialog, as from a search result's options button. */
    static void downloadFromOptions(Context c, Song s) {
        Globals.showSongOptionsDialog(c, s, null);
        View row = ShadowDialog.getLatestDialog().findViewById(R.id.download);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
    }

    @Test
    public void songOptionsDownloadLandsInFolderAndDownloadedPlaylist() throws Exception {
        MainActivity main = start();
        downloadFromOptions(main, song(3, "City Lights", "Night Drive", "Electronic"));
        until(() -> downloadService.list.isEmpty() && downloadService.downloadingList.isEmpty());

        File file = new File(Config.getDownloadFolderPath(), "City Lights.mp3");
        assertTrue(file.length() >= 100 * 417);
        Playlist downloaded = Globals.getDownloadPlaylist(DbHelper.getInstance(app));
        assertEquals(1, downloaded.songs.size());
        assertEquals(3, downloaded.songs.get(0).SongId);
        // The song's "complete" notification is on a channel of the app, so Android 8 and newer show it.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done3 = shadowOf(nm).getNotification(3);
        assertEquals(app.getString(R.string.dn_complete), done3.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(done3.getChannelId() != null && nm.getNotificationChannel(done3.getChannelId()) != null);

        shadowOf(main).clickMenuItem(R.id.action_downloaded);
        dnActivityViewer screen = (dnActivityViewer) launchNext();
        RecyclerView done = screen.findViewById(R.id.downloadedRecyclerView);
        RecyclerView queue = screen.findViewById(R.id.recyclerView);
        done.measure(0, 0);
        done.layout(0, 0, 1080, 1920);
        assertEquals("City Lights", ((TextView) done.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(0, queue.getAdapter().getItemCount());
        // Select mode on the downloaded list shows the options bar; its play plays the ticked song and closes it.
        media(file.getPath(), 2000);
        View bar = screen.findViewById(R.id.optionsHolder);
        SearchJobTest.row(done, "City Lights").performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        SearchJobTest.row(done, "City Lights").performClick();
        bar.findViewById(R.id.play).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        until(() -> musicService.currentSong != null && musicService.currentSong.SongId == 3 && musicService.mediaPlayer.isPlaying());

        // Downloaded again, as search results still offer, the song is still counted and listed once.
        downloadFromOptions(main, song(3, "City Lights", "Night Drive", "Electronic"));
        until(() -> downloadService.list.isEmpty() && downloadService.downloadingList.isEmpty());

        // My Library's Downloaded row shows the song at once, and the playlist it opens lists it once.
        View row = SearchJobTest.row(LibraryJobTest.library(main), app.getString(R.string.downloaded));
        assertEquals("1 Song  | 00:02 min", SearchJobTest.text(row, R.id.songsCount));
        row.performClick();
        List<Song> songs = SearchJobTest.songs((PlaylistViewerActivity) launchNext()).list;
        assertEquals(1, songs.size());
        assertEquals(3, songs.get(0).SongId);
    }

    @Test
    public void downloadedSongCarriesItsId3Tags() throws Exception {
        MainActivity main = start();
        downloadFromOptions(main, song(5, "Blue Horizon", "The Quiet Hours", "Rock"));
        until(() -> downloadService.list.isEmpty() && downloadService.downloadingList.isEmpty());

        ID3v2 tag = new Mp3File(new File(Config.getDownloadFolderPath(), "Blue Horizon.mp3")).getId3v2Tag();
        assertEquals("Blue Horizon", tag.getTitle());
        assertEquals("The Quiet Hours", tag.getArtist());
        assertEquals("Rock", tag.getGenreDescription());
        assertEquals("https://play.google.com/store/apps/details?id=app.BraroTro", tag.getComment());
    }
}
