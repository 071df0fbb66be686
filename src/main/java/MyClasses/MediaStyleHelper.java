package MyClasses;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public class MediaStyleHelper {
    /**
     * Build a notification for the given media session.
     * @param context Context used to construct the notification.
     * @param mediaSession Media session to get information.
     * @return A pre-built notification with information from the given media session.
     */
    public static NotificationCompat.Builder from(
            Context context, MediaSessionCompat mediaSession) {
        // The session controller supplies the activity opened when the notification is tapped.
        MediaControllerCompat controller = mediaSession.getController();
        controller.getMetadata();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Swiping the notification away sends ACTION_STOP through the media button receiver.
        // Public visibility shows the full content on the lock screen.
        builder
                .setContentTitle("title")
                .setContentText("subtitle")
                .setSubText("subtext")
                .setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder;
    }
}
