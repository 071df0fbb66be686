/*
 * Broadcast receiver for notification clicks that builds a text line from the incoming intent's
 * action and its intent-scheme URI.
 */
package app.BraroTro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for notification clicks.
 *
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = "Action: "+intent.getAction()+"\n";
        String URI = "URI: "+ intent.toUri(Intent.URI_INTENT_SCHEME).toString()+"\n";

        String log = action+URI;
    }
}
