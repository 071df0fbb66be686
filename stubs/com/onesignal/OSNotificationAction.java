// Stand-in for the OneSignal push SDK.
package com.onesignal;

public class OSNotificationAction {
    public ActionType type;

    public enum ActionType { Opened, ActionTaken }
}
