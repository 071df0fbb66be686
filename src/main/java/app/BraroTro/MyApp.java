/*
 * Sets up app-wide services at startup: OneSignal push with this class as the handler for opened
 * notifications, Stetho, and Google Analytics. When a notification is opened, its additional data
 * decides which screens start: the splash screen with search or custom intent extras, and a
 * browser view for a launch URL. The analytics tracker is created on first request from the
 * instance stored in onCreate.
 */
package app.BraroTro;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyApp extends Application implements OneSignal.NotificationOpenedHandler {

    public static MyApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static handle to the application, set before any other setup so that code running later
        // can reach it.
        app=this;

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(this)
                .init();


        Stetho.initializeWithDefaults(this);
        sAnalytics = GoogleAnalytics.getInstance(this);
    }


    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        // Keys come from additionalData, and optString returns null for an absent key. If search
        // and customIntent are both present, the splash screen is started once, carrying both sets
        // of extras.
        if (data != null) {
            String search = data.optString("search", null);
            String lanchUrl = data.optString("lanchUrl", null);
            String customIntent = data.optString("customIntent", null);


            Intent intent = new Intent(getApplicationContext(),SplachScreenActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            if (search != null) {



                intent.putExtra("search", search);
                if (customIntent == null)
                    getApplicationContext().startActivity(intent);

            }
            if (customIntent != null) {

                String packageName = data.optString("package", null);
                String urlData = data.optString("urlData", null);
                String webUrl = data.optString("webUrl", null);

                intent.putExtra("customIntent", customIntent);
                intent.putExtra("package", packageName);
                intent.putExtra("urlData", urlData);
                intent.putExtra("webUrl", webUrl);
                getApplicationContext().startActivity(intent);
             }

             if (lanchUrl != null) {
                if (!lanchUrl.startsWith("http://") && !lanchUrl.startsWith("https://"))
                    lanchUrl = "http://" + lanchUrl;
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lanchUrl));
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(webIntent);

            }

        }






    }

        private static GoogleAnalytics sAnalytics;
        private static Tracker sTracker;

        /**
         * Gets the default {@link Tracker} for this {@link Application}.
         * @return tracker
         */
        synchronized public Tracker getDefaultTracker() {
            if (sTracker == null) {
                sTracker = sAnalytics.newTracker(R.xml.global_tracker);
            }

            return sTracker;
        }


}
