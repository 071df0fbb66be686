/*
 * Launches the splash against configs served by WebService and checks the Config flags each status
 * yields, then checks PrefLoader's fallbacks and that a saved setting reaches Config when the
 * splash starts.
 */
package app.BraroTro;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import MyClasses.Preferences;
import MyUtils.PrefLoader;
import TheConfig.Config;
import webservice.WebService;

import static org.junit.Assert.assertEquals;

/** The rules the start rests on: the config's status, and settings kept by PrefLoader. */
public class SplashRulesTest extends Host {
    @Test
    public void configStatusSetsBlockedAndListenOnly() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Each entry reads status, blocked, listenOnly: status 1 turns on only listenOnly, status
        // 2 only blocked.
        String[] expected = {"0 false false", "1 false true", "2 true false"};
        for (String e : expected) {
            Config.blocked = !Config.blocked;
            Config.listenOnly = !Config.listenOnly;
            WebService.setConfig("{\"status\":" + e.charAt(0) + ",\"interRate\":3,\"selectedTab\":0,\"interOnSpash\":false,\"bannerPosition\":2,\"search\":\"\"}");
            final SplachScreenActivity splash = launch(SplachScreenActivity.class, new Intent(app, SplachScreenActivity.class));
            // The splash sets serverCall once the config answer has been handled, so the flags are
            // final by the assertion.
            until(() -> splash.serverCall);
            assertEquals(e, e.charAt(0) + " " + Config.blocked + " " + Config.listenOnly);
        }
    }

    @Test
    public void prefLoaderDefaultsAndASettingReadBackOnTheNextLaunch() throws Exception {
        ShadowChoreographer.setPaused(true);
        assertEquals(0, PrefLoader.LoadPref("never-set", app));
        assertEquals("", PrefLoader.LoadStringPref("never-set", app));
        PrefLoader.SavePref("word", "abc", app);
        // abc is no number, so the int read gives 0 although the key is set.
        assertEquals(0, PrefLoader.LoadPref("word", app));
        assertEquals("abc", PrefLoader.LoadStringPref("word", app));

        PrefLoader.SavePref(Preferences.headerPlayerStyle, "2", app);
        // Setting 1 first shows that the 2 read after launch came from the saved preference.
        Config.headerPlayerStyle = 1;
        launch(SplachScreenActivity.class, new Intent(app, SplachScreenActivity.class));
        assertEquals(2, Config.headerPlayerStyle);
    }
}
