package app.BraroTro;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import MyClasses.Globals;
import TheConfig.Config;
import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push notification opened hands the app a search keyword, an intent to open, or a link. */
public class PushJobTest extends Host {
    /**
     * Fills only what the handler needs: an Opened action and a payload whose additionalData is
     * the given JSON.
     */
    static void open(String data) throws Exception {
        OSNotificationOpenResult r = new OSNotificationOpenResult();
        r.action = new OSNotificationAction();
        r.action.type = OSNotificationAction.ActionType.Opened;
        r.notification = new OSNotification();
        r.notification.payload = new OSNotificationPayload();
        r.notification.payload.additionalData = new JSONObject(data);
        // The handler stored statically in OneSignal is called directly, so no real push delivery
        // takes place.
        OneSignal.notificationOpenedHandler.notificationOpened(r);
    }

    @Test
    public void keywordOpensTheAppOnItsSearch() throws Exception {
        // The config's keyword is "road", so finding "night" later proves the notification's
        // keyword was used.
        WebService.setConfig("{\"status\":0,\"interRate\":3,\"selectedTab\":0,\"interOnSpash\":false,\"bannerPosition\":2,\"search\":\"road\"}");
        // Cleared so the wait below only passes once this launch's search has filled it.
        Globals.searchPlaylist = null;
        open("{\"search\":\"night\"}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplachScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("night", intent.getStringExtra("search"));

        final SplachScreenActivity splash = launch(SplachScreenActivity.class, intent);
        // The splash finishes on its own and starts MainActivity, which launchNext then builds.
        until(splash::isFinishing);
        final MainActivity main = (MainActivity) launchNext();
        assertEquals("the notification's keyword, not the config's", "night", Config.searchKeyword);
        until(() -> Globals.searchPlaylist != null);
        assertEquals(2, Globals.searchPlaylist.size()); // songs 3 and 6
        assertEquals(Config.SearchPos, main.mViewPager.getCurrentItem());
    }

    @Test
    public void customIntentAndLaunchUrl() throws Exception {
        ShadowChoreographer.setPaused(true); // the splash stays at its animation, so what it opens is the latest
        // customIntent "1" asks the splash to open urlData in the named package, with webUrl as
        // the fallback.
        open("{\"customIntent\":\"1\",\"package\":\"com.other.app\",\"urlData\":\"other://item/5\",\"webUrl\":\"http://web.example/item/5\"}");
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplachScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("com.other.app", splash.getStringExtra("package"));
        assertEquals("other://item/5", splash.getStringExtra("urlData"));
        // The other app is not installed: the splash opens the web address.
        launch(SplachScreenActivity.class, splash);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://web.example/item/5", view.getDataString());
        // Installed: the app's own link, in that app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The same splash intent, relaunched once the package is installed, now targets the app's
        // own link and package.
        launch(SplachScreenActivity.class, splash);
        view = shadowOf(app).getNextStartedActivity();
        assertEquals("other://item/5", view.getDataString());
        assertEquals("com.other.app", view.getPackage());

        open("{\"lanchUrl\":\"example.com/news\"}");
        view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/news", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A URL that already has a scheme is passed on unchanged.
        open("{\"lanchUrl\":\"https://example.com/news\"}");
        assertEquals("https://example.com/news", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
