/*
 * Walks the rating flow in MainActivity. The first back press only warns with a toast, the second
 * shows the rate dialog while the app stays open, and posting from it opens the Play Store page
 * and stores rateClicked as 1. The feedback dialog's four stars, email and text reach the fake web
 * service, whose received log review() searches. Two back presses after rating close the activity.
 */
package app.BraroTro;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import MyClasses.Globals;
import MyUtils.PrefLoader;
import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A double back offers the rating dialog, whose post opens the store; the feedback dialog sends
 * its stars, email and text to the web service. */
public class RatingJobTest extends Host {
    @Test
    public void doubleBackAsksForRatingAndFeedbackReachesTheService() throws Exception {
        MainActivity main = start();
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_close), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(main.isFinishing());
        rate.findViewById(R.id.post).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=app.BraroTro", store.getDataString());
        // rateClicked is stored as 1, the state the later double back depends on.
        assertEquals(1, PrefLoader.LoadPref("rateClicked", app));

        Globals.showFeedBackDialog(main);
        Dialog feedback = ShadowDialog.getLatestDialog();
        // start4 is the fourth star, which is why the sent text begins "4 stars :".
        feedback.findViewById(R.id.start4).performClick();
        ((EditText) feedback.findViewById(R.id.email)).setText("ana@example.org");
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Lovely app");
        feedback.findViewById(R.id.send).performClick();
        // Sending happens asynchronously, so the test polls the service's log until the request
        // shows up.
        until(() -> review() != null);
        assertEquals("4 stars :Lovely app", review().params.get("f"));
        assertEquals("app.BraroTro", review().params.get("p"));
        assertTrue("the email and feedback travel over TLS", review().tls);
        assertFalse(feedback.isShowing());

        main.onBackPressed(); // once rated, a double back leaves
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    static WebService.Received review() {
        // Matches the review request by its path and by the email sent as e, so requests from
        // other steps are skipped; it returns null until the request arrives.
        for (WebService.Received r : WebService.received)
            if (r.path.equals("/UAnalytics/RegisterReview.php") && "ana@example.org".equals(r.params.get("e"))) return r;
        return null;
    }
}
