/*
 * Drives SplachScreenActivity against configs served by WebService: a valid config that reaches
 * MainActivity with its values applied and the first-run data written, a customDialog that holds
 * the splash until its button is pressed, an unreachable server that shows a reload dialog, and
 * malformed answers that fall back to defaults. The proxy helper repoints the app's HTTP traffic
 * to switch the server off and back on.
 */
package app.BraroTro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Db_Utils.DbHelper;
import MyClasses.Playlist;
import MyClasses.Preferences;
import MyUtils.UPref;
import TheConfig.Config;
import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher applies the service's config, sets up the first run and opens the main screen; its error paths. */
public class StartJobTest extends Host {
    @Test
    public void launcherReachesMainScreen() throws Exception {
        // Status 1 should set listenOnly alone; interRate 5 and selectedTab 2 are checked again in
        // Config and on the pager.
        WebService.setConfig("{\"status\":1,\"interRate\":5,\"selectedTab\":2,\"interOnSpash\":false,\"bannerPosition\":2,\"search\":\"\"}");
        final MainActivity main = start();

        assertTrue(Config.listenOnly);
        assertFalse(Config.blocked);
        assertEquals(5, Config.interRate);
        assertNull("no custom dialog in the config", ShadowAlertDialog.getLatestAlertDialog());
        List<String> titles = new ArrayList<>();
        for (Playlist p : DbHelper.getInstance(app).getPlaylists(false)) titles.add(p.title);
        // The first run creates three fixed playlists and three numbered ones, in this order.
        assertEquals(Arrays.asList("Favorite", "Downloaded", "Downloading", "Playlist 1", "Playlist 2", "Playlist 3"), titles);
        assertEquals(1, new UPref("firstTime").getIntValue(app));
        assertEquals("1", new UPref(Preferences.downloadNotifPref).getStringValue(app));
        assertEquals("1", new UPref(Preferences.headsetControl).getStringValue(app));
        assertEquals("0", new UPref(Preferences.songClickActionPref).getStringValue(app));

        assertEquals(3, main.mSectionsPagerAdapter.getCount());
        assertEquals("My Library|Search|My Music", main.mSectionsPagerAdapter.getPageTitle(0) + "|"
                + main.mSectionsPagerAdapter.getPageTitle(1) + "|" + main.mSectionsPagerAdapter.getPageTitle(2));
        // selectedTab 2 from the config selects the third page, My Music; the test runs the looper
        // until the pager reaches it.
        until(() -> main.mViewPager.getCurrentItem() == 2);
    }

    @Test
    public void customDialogFromTheConfigComesBeforeTheMainScreen() throws Exception {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the waiting splash animates without end
        WebService.setConfig("{\"status\":0,\"interRate\":3,\"selectedTab\":0,\"interOnSpash\":false,\"bannerPosition\":2,"
                + "\"search\":\"\",\"customDialog\":{\"title\":\"News\",\"message\":\"A new version\",\"btnText\":\"Go on\"}}");
        final SplachScreenActivity splash = launch(SplachScreenActivity.class, new Intent(app, SplachScreenActivity.class));
        // Waits until the local task, the interstitial, the config call and the minimum beats are
        // all done, so only the open dialog can be holding the splash.
        until(() -> splash.localTaskFinished && splash.interFinishLoading && splash.serverCall && splash.beats > splash.minBeats);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("News", shadowOf(dialog).getTitle());
        assertEquals("A new version", shadowOf(dialog).getMessage());
        assertFalse("everything else is ready, but the dialog is open", splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // btnText from the config replaces the system's OK.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Go on", button.getText().toString());
        button.performClick();
        until(splash::isFinishing);
        assertTrue(launchNext() instanceof MainActivity);
    }

    @Test
    public void noServerShowsReloadDialogAndBadConfigFallsBackToDefaults() throws Exception {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the waiting splash animates without end
        // Binding port 0 then closing the socket gives a port the system just handed out with
        // nothing listening, so the splash's config request fails.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        proxy(closed);
        final SplachScreenActivity splash = launch(SplachScreenActivity.class, new Intent(app, SplachScreenActivity.class));
        until(() -> splash.serverCall);
        Dialog reload = ShadowDialog.getLatestDialog();
        assertTrue(reload instanceof com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog && reload.isShowing());
        assertEquals("No internet connection", ((cn.pedant.SweetAlert.SweetAlertDialog) reload).getContentText());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // "try again" with the server back: on to the main screen.
        proxy(web.getPort());
        // With the proxy back on WebService, try again repeats the config request, which now
        // succeeds.
        reload.findViewById(R.id.confirm_button).performClick();
        until(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A one-character answer, then JSON missing a key: the error toast, the defaults, and still the main screen.
        for (String bad : new String[]{"x", "{\"status\":0,\"selectedTab\":0}"}) {
            // x is not JSON and the second answer lacks interRate and other keys; either way the
            // default config applies, even to selectedTab, which the JSON gave as 0 but ends at 1.
            WebService.setConfig(bad);
            // These values differ from the defaults asserted below, so a pass shows the defaults
            // were set again.
            Config.selectedTab = 0;
            Config.interRate = 0;
            Config.listenOnly = false;
            ShadowToast.reset();
            closeActivities(); // fewer windows to draw
            controllers.clear();
            start();
            // bad as the message names the answer that failed.
            assertEquals(bad, "Error", ShadowToast.getTextOfLatestToast());
            assertEquals(bad, 1, Config.selectedTab);
            assertTrue(bad, Config.listenOnly);
            assertEquals(bad, 3, Config.interRate);
            assertEquals(bad, 3, Config.tabsSize);
        }
    }

    /** Points both proxy settings (Ion reads the JVM's through ProxySelector first) at the port. */
    void proxy(int port) {
        System.setProperty("http.proxyPort", "" + port);
        Ion.getDefault(app).configure().proxy("127.0.0.1", port);
    }
}
