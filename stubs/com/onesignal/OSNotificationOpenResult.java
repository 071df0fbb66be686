// Stand-in for the OneSignal push SDK: what an opened notification hands the app.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
