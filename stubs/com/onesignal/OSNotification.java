// Stand-in for the OneSignal push SDK.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
