/*
 * Robolectric tests of the ad setup, each started through Host.start. The first checks the ad unit
 * ids kept in UPref, that adviewHolder's first child is an AdView left GONE while no ad has
 * loaded, and that a tap on the first My Library playlist counts one interstitial request and
 * still starts PlaylistViewerActivity. The second calls MainActivity.showInter with
 * Config.interRate set to 2 and records the interRequests count after each call.
 */
package app.BraroTro;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import All_Events.Event;
import All_Interfaces.EventHandler;
import MyUtils.UPref;
import My_Fragments.userLibraryFragment;
import TheConfig.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad unit ids from the service, the banner, and the interstitial gate with ads that never load. */
public class AdsJobTest extends Host {
    @Test
    public void adUnitIdsSavedAndGateLetsThePlaylistOpen() throws Exception {
        MainActivity main = start();
        assertEquals("stand-in-banner", new UPref("banner").getStringValue(app));
        assertEquals("stand-in-interstitial", new UPref("interstitial").getStringValue(app));
        View banner = ((ViewGroup) main.findViewById(R.id.adviewHolder)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertEquals("no ad loaded: the banner takes no space", View.GONE, banner.getVisibility());

        // A tap on a playlist in My Library asks the gate first: counted, no ad, and the playlist opens at once.
        RecyclerView rv = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof userLibraryFragment) rv = f.getView().findViewById(R.id.recyclerView);
        // The list must be measured and laid out at 1080 by 1920 before
        // findViewHolderForAdapterPosition can return a holder for position 0.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, new UPref("interRequests").getIntValue(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaylistViewerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gateCountsUpToTheRateAndNeverHoldsTheAction() throws Exception {
        MainActivity main = start();
        Config.interRate = 2;
        // An AtomicInteger lets the anonymous handler bump a counter it reaches through a final
        // reference.
        final AtomicInteger ran = new AtomicInteger();
        EventHandler action = new EventHandler() {
            public void callback(Event e) { ran.incrementAndGet(); }
        };
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            main.showInter(false, action);
            counts.append(new UPref("interRequests").getIntValue(app));
        }
        // The counts after the four calls read 1, 2, 2, 2: the count climbs to the rate of 2 and
        // then stays there while no ad is loaded.
        assertEquals("at the rate with no ad loaded the count stays", "1222", counts.toString());
        main.showInter(true, action);
        main.showInter(false, null);
        assertEquals(2, new UPref("interRequests").getIntValue(app));
        // The four calls plus the showInter(true) call give five runs of the action; the call with
        // a null action adds none, and the count is still 2 afterwards.
        assertEquals(5, ran.get());
    }
}
