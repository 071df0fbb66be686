/*
 * Checks share and link actions. The drawer's share item sends the app's store link as text, the
 * more item opens Config.dropShipingLink, and a downloaded song's options share its file. In
 * select mode the share depends on where the songs are: online-only songs send the store link
 * after a confirm, and downloaded songs go as file streams. A mix asks first and shares only the
 * local files when cancelled. downloaded() fakes a finished download of song 6, both the file in
 * the download folder and its database row.
 */
package app.BraroTro;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import Db_Utils.DbHelper;
import MyClasses.Song;
import TheConfig.Config;

import static app.BraroTro.SearchJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Share songs or the app, open links. */
public class ShareJobTest extends Host {
    /**
     * The app's Play Store address, expected both in the app share text and as the link sent for
     * online-only songs.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=app.BraroTro";

    /** What a finished download leaves: song 6's file in the download folder and its row in Downloaded. */
    static File downloaded() throws Exception {
        File dir = new File(Config.getDownloadFolderPath());
        dir.mkdirs();
        File file = new File(dir, "Night Drive.mp3");
        songFile("x.mp3", 4).renameTo(file);
        // Song 6 is marked downloaded, so the same song in search results counts as being on the
        // phone.
        DbHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .setSongToDownloaded(new Song("Night Drive", "", "Electronic", "Mira Stone", "", "", "", 0, -1, 2090, 6, 0));
        return file;
    }

    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shareAppAndSongAndOpenLinks() throws Exception {
        start();
        File file = downloaded();
        // The download is recorded after a first start, so all activities are closed and their
        // controllers dropped before a fresh MainActivity is started to read it.
        closeActivities();
        controllers.clear();
        MainActivity main = start();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.dn_msc_app) + ": " + STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_more, 0);
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Config.dropShipingLink, link.getDataString());

        // A downloaded song's options share its file.
        row(LibraryJobTest.library(main), main.getString(R.string.downloaded)).performClick();
        PlaylistViewerActivity downloads = (PlaylistViewerActivity) launchNext();
        row((RecyclerView) downloads.findViewById(R.id.recyclerView), "Night Drive").findViewById(R.id.options).performClick();
        View shareRow = ShadowDialog.getLatestDialog().findViewById(R.id.share);
        assertEquals(View.VISIBLE, shareRow.getVisibility());
        shareRow.performClick();
        Intent songs = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, songs.getAction());
        // EXTRA_STREAM holds exactly one Uri, the file downloaded() created.
        assertEquals("[" + Uri.fromFile(file) + "]", songs.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
    }

    /** Select mode's share: online-only songs offer the app's link, phone files go as files, a mix asks. */
    @Test
    public void shareSelectedSongsByWhereTheyAre() throws Exception {
        MainActivity main = start();
        File file = downloaded();
        PlaylistViewerActivity viewer = SearchJobTest.searchResults(this, main, "night");
        RecyclerView results = viewer.findViewById(R.id.recyclerView);

        row(results, "City Lights").performLongClick();
        row(results, "City Lights").performClick();
        viewer.findViewById(R.id.share).performClick();
        // For an online-only song a confirm dialog comes first, and then the store link is shared
        // as text.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(STORE, started().getStringExtra(Intent.EXTRA_TEXT));

        // A long press starts a new selection, this time of the downloaded song only, which is
        // shared without a dialog.
        row(results, "Night Drive").performLongClick();
        row(results, "Night Drive").performClick();
        viewer.findViewById(R.id.share).performClick();
        List<Uri> files = started().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("[" + Uri.fromFile(file) + "]", files.toString());

        // This selection holds both the local Night Drive and the online City Lights.
        row(results, "Night Drive").performLongClick();
        row(results, "Night Drive").performClick();
        row(results, "City Lights").performClick();
        viewer.findViewById(R.id.share).performClick();
        // Cancel in the mix dialog still shares the local file, and the toast shows
        // share_only_local followed by 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, started().getAction());
        assertEquals(viewer.getString(R.string.share_only_local) + 1, ShadowToast.getTextOfLatestToast());
    }
}
