/*
 * Opens SettingsActivity from the drawer's settings item and checks its two notification switches.
 * Both start on, toggling stores 0 or 1 in preferences, and a fresh SettingsActivity shows the
 * saved state. The privacy row opens Config.privacyLink with a view intent.
 */
package app.BraroTro;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;

import MyClasses.Preferences;
import MyUtils.PrefLoader;
import TheConfig.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen from the drawer; its toggles save their preferences, the privacy link opens. */
public class SettingsJobTest extends Host {
    @Test
    public void togglesSaveTheirPreferencesAndPrivacyLinkOpens() throws Exception {
        MainActivity main = start();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        SettingsActivity settings = (SettingsActivity) launchNext();

        Switch music = settings.findViewById(R.id.notification), downloads = settings.findViewById(R.id.dnldNotification);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notificationDnldHolder).getVisibility());
        assertTrue(music.isChecked() && downloads.isChecked()); // the first run turned both on
        // Music is turned off once, and downloads twice so it ends on; the stored values are
        // therefore 0 and 1.
        music.performClick();
        downloads.performClick();
        downloads.performClick();
        assertEquals(0, PrefLoader.LoadPref(Preferences.musicNotifPref, app));
        assertEquals(1, PrefLoader.LoadPref(Preferences.downloadNotifPref, app));

        // A second instance has to read the switch states back from the preferences, not from the
        // first screen.
        SettingsActivity again = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        assertFalse(((Switch) again.findViewById(R.id.notification)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.dnldNotification)).isChecked());

        again.findViewById(R.id.privacy).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Config.privacyLink, link.getDataString());
    }
}
