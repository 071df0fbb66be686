// Stand-in for the Google ads consent library: there is no consent server, so every info update
// fails (onFailedToUpdateConsentInfo on the main thread) and the app's own fallback runs.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    public void addTestDevice(String deviceId) {}

    public void setDebugGeography(DebugGeography debugGeography) {}

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToUpdateConsentInfo("no consent server"));
    }

    // The location is unknown, as no update ever succeeds.
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
