/*
 * Holds shared player state (song list, playlist, current song, progress and playback state) and
 * shows the media notification that keeps the service in the foreground. setNotification registers
 * the notification channel, then fills a compact and an expanded custom layout from the title,
 * artist, cover bitmap and the current playerState. It wires the layout buttons to broadcasts and
 * calls startForeground. Because the icons are chosen from playerState, callers must update that
 * field before each setNotification call. The media-browser hooks return null, so the service
 * exposes no browsable media tree.
 */
package AllServices;

import MyClasses.Globals;
import MyClasses.PlayerState;
import MyClasses.Playlist;
import MyClasses.Song;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.RemoteViews;

import app.BraroTro.R;
import app.BraroTro.SplachScreenActivity;

import java.util.List;

public class MusicBaseService extends MediaBrowserServiceCompat {
    //player info
    @Nullable
    public List<Song> songs;
    @Nullable
    public Playlist playlist;
    @Nullable
    public Song currentSong;

    /**
     * Playback position; this class only sets its initial value of 0 and never reads it.
     */
    public int playerProgress = 0;
    /**
     * Starts idle; setNotification reads it to pick the play/pause icons.
     */
    public PlayerState playerState = PlayerState.idl;

    protected MediaSessionCompat mMediaSessionCompat;
    RemoteViews notificationView, notificationViewBig;
    Bitmap notificationBitmap;
    NotificationCompat.Builder mBuilder;
    NotificationManager notificationManager;
    public MediaPlayer mediaPlayer;
    Notification notification;
    /**
     * The same id is passed to every startForeground call, so each new notification replaces the
     * previous one instead of stacking.
     */
    int NOTIFY_ID = 15345;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so a bind request gets no binder from this override.
        return null;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // A null root is how MediaBrowserServiceCompat refuses a browser connection, so no client
        // can browse this service.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Sends a null result, so no children are listed for any parentId.
        result.sendResult(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Channel id shared by createNotificationChannel and the O+ builder; both must use the same
     * value for the notification to land on the registered channel.
     */
    public static String NOTIFICATION_CHANNEL_ID = "456115";
    public static String PRIMARY_NOTIF_CHANNEL = "default1";
    @SuppressLint("NewApi")
    public void setNotification(String songTitle, String artist, Bitmap bitmap) {
        // Runs on every call; on O and later, creating a channel whose id already exists does not
        // add a second channel.
        createNotificationChannel();
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Compact and expanded layouts are filled separately; only the expanded one receives the
        // artist.
        notificationView = new RemoteViews(this.getPackageName(), R.layout.media_player_notification_layout3);
        notificationViewBig = new RemoteViews(this.getPackageName(), R.layout.media_player_notification_layout3_big);

        notificationView.setTextViewText(R.id.song_title, songTitle);
        notificationViewBig.setTextViewText(R.id.song_title, songTitle);
        notificationViewBig.setTextViewText(R.id.artist, artist);

        // The cover is applied only for a non-null, non-recycled bitmap; otherwise the layouts
        // keep their default image. Any exception here is logged and the notification is still
        // posted.
        if(bitmap != null && !bitmap.isRecycled()) {
            try {
                notificationBitmap = bitmap;
                notificationView.setImageViewBitmap(R.id.cover, notificationBitmap);
                notificationViewBig.setImageViewBitmap(R.id.cover, notificationBitmap);
            }
            catch (Exception e) {
                Log.e("exception", "while setting notificatino image " + e.getMessage());
            }
        }


        // Tapping the notification body opens the splash activity; SINGLE_TOP reuses it if it is
        // already on top.
        Intent open_intent = new Intent(this, SplachScreenActivity.class);
        open_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending_open_intent = PendingIntent.getActivity(this, 0, open_intent, 0);

        // Only the pause state shows the play icon; every other state, including idl and
        // preparing, shows the pause icon.
        if(playerState == PlayerState.pause){
            notificationView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_centred);
            notificationViewBig.setImageViewResource(R.id.play_pause, R.drawable.ic_play_centred);
        }
        else{
            notificationView.setImageViewResource(R.id.play_pause, R.drawable.ic_pause);
            notificationViewBig.setImageViewResource(R.id.play_pause, R.drawable.ic_pause);
        }

        // Each button fires a broadcast whose action comes from Globals; all four PendingIntents
        // use request code 100 and stay distinct only while their action strings differ.
        Intent playPause = new Intent(Globals.intentPlayPause);
        PendingIntent playPausePending = PendingIntent.getBroadcast(MusicBaseService.this, 100, playPause, 0);
        notificationView.setOnClickPendingIntent(R.id.play_pause, playPausePending);
        notificationViewBig.setOnClickPendingIntent(R.id.play_pause, playPausePending);

        Intent nextIntent = new Intent(Globals.intentNext);
        PendingIntent nextPending = PendingIntent.getBroadcast(MusicBaseService.this, 100, nextIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.next, nextPending);
        notificationViewBig.setOnClickPendingIntent(R.id.next, nextPending);

        Intent previous = new Intent(Globals.intentPrevious);
        PendingIntent previousPending = PendingIntent.getBroadcast(MusicBaseService.this, 100, previous, 0);
        notificationView.setOnClickPendingIntent(R.id.previews, previousPending);
        notificationViewBig.setOnClickPendingIntent(R.id.previews, previousPending);

        Intent close = new Intent(Globals.intentClose);
        PendingIntent closePending = PendingIntent.getBroadcast(MusicBaseService.this, 100, close, 0);
        notificationView.setOnClickPendingIntent(R.id.close, closePending);
        notificationViewBig.setOnClickPendingIntent(R.id.close, closePending);

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        mBuilder = new NotificationCompat.Builder(this, "1");

        // Example: preparing gives isPlaying true, so the pre-O small icon is ic_pause_white;
        // pause or idl give ic_play_white.
        boolean isPlaying = playerState == PlayerState.playing || playerState == PlayerState.preparing;
        // Below O, the Notification is built directly and the custom views are set on its fields.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            notification = new Notification(isPlaying ? R.drawable.ic_pause_white : R.drawable.ic_play_white, songTitle, System.currentTimeMillis());
            notification.contentView = notificationView;
            notification.bigContentView = notificationViewBig;


            notification.contentIntent = pending_open_intent;
            // FLAG_NO_CLEAR keeps a clear-all action from removing the notification.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            notification.defaults |= Notification.DEFAULT_LIGHTS;
            startForeground(NOTIFY_ID, notification);
        }
        else {



            // On O and later the notification is built on the registered channel with the launcher
            // small icon.
            notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(songTitle)
                    .setContentText("Playing : " + songTitle)
                    .setCustomBigContentView(notificationViewBig)
                    .setCustomContentView(notificationView)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pending_open_intent)
                    .build();
            startForeground(NOTIFY_ID, notification);
        }
    }

    void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance posts the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level
            // PRIMARY_NOTIF_CHANNEL is the channel name users see in settings.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, PRIMARY_NOTIF_CHANNEL, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager2.createNotificationChannel(notificationChannel);
        }
    }
}
