/*
 * Queues songs for download and runs them one at a time while it is bound or started. list holds
 * every queued DnInctance: it is restored in onCreate from the downloading playlist in the
 * database and extended by addSong. downloadingList holds the download in progress, and because
 * only downloadNext adds to it, and only when it is empty, it never has more than one entry.
 * downloadNext builds a Downloader through getDownloader. Its error, progress and finish handlers
 * update a per-song notification, post events both on the global event object and on this
 * service's own event object, and end in downloadFinish, which updates the database and calls
 * downloadNext again. When no entry is waiting and none is running, foreground mode is stopped and
 * the service stops itself.
 */
package app.BraroTro;

import All_Events.Event;
import All_Events.MyEventObj;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.LocalMusicAdapter;

import MyClasses.DnInctance;
import MyClasses.Downloader;
import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import MyClasses.DownloadProgress;

import MyUtils.SongDataManager;

import TheConfig.Config;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class dnService extends Service {
    /**
     * Clients that bind get this service instance from the binder and call addSong and removeSong
     * on it directly.
     */
    private final IBinder downloadBinder = new DownloadBinder();
    public List<DnInctance> list,downloadingList;
    NotificationManager mNotifyManager;
    MyEventObj event=new MyEventObj();

    /**
     * Set by initForground and cleared by downloadNext when the queue runs dry, so startForeground
     * is called at most once per run of downloads and stopForeground only when it was started.
     */
    boolean forgroundRuning=false;
    boolean binded =false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        binded =true;
        return downloadBinder;
    }

    /**
     * Removes only the first entry in list with a matching SongId. It does not touch
     * downloadingList, the database or a running Downloader, so a download already in progress is
     * not cancelled by this call.
     */
    public void removeSong(Song s) {
        if (list!=null)
        {
            for (int i=0;i<list.size();i++)
            {
                if (list.get(i).song.SongId==s.SongId) {
                    list.remove(i);
                    return;
                }
            }
        }
    }

    public class DownloadBinder extends Binder {
        public dnService getService(){
            return dnService.this;
        }
    }

    @Override
    public void onDestroy() {
        // Globals.dService is set in onCreate and cleared here, so it points to this instance only
        // while the service exists.
        Globals.dService=null;
        Log.e("tag1","dnService onDestroy");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Globals.dService=this;

        Log.e("tag1","dnService mp onCreate");


        // The queue is rebuilt from the downloading playlist so unfinished songs are still queued
        // after a restart. Each entry starts without a downloader, and onCreate itself starts no
        // download.
        list=new ArrayList<>();

        Playlist p = Globals.getDownloadingPlaylist(DbHelper.getInstance(dnService.this));
        if (p!=null) {
            if (p.songs != null) {
                for (int i = 0; i < p.songs.size(); i++) {
                    DnInctance a = new DnInctance(p.songs.get(i),null);
                    a.checkIfFaildFromDb(DbHelper.getInstance(dnService.this));
                    list.add(a);
                }
            }
        }


        downloadingList=new ArrayList<>();
    }

    void initForground(){
        createNotificationChannel();

            // Before API 26 the channel id passed to NotificationCompat.Builder is ignored. From
            // API 26 on, the notification uses the channel made by createNotificationChannel,
            // which is why that method runs first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Tapping the notification opens MainActivity
                PendingIntent openIntent = PendingIntent.getActivity(this, 1,
                        new Intent(this, MainActivity.class), 0);

                Notification notification = new NotificationCompat.Builder(this, "1").
                        setSmallIcon(R.mipmap.ic_launcher_round).
                        //set title of Notification
                                setContentTitle("Music Downloader").
                        //set text of notification
                                setContentText("Downloading...").
                        // set pending intent object here now
                                setContentIntent(openIntent).
                                        build();

                startForeground(1336, notification);

            } else {
                // The id of the channel.
                String id = "13541116";
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this, id)
                        .setContentTitle("Downloading")
                        .setTicker("Downloading")
                        .setContentText("Downloading in background")
                        .setSmallIcon(R.mipmap.ic_launcher);

                startForeground(65231, notification.build());
            }


        forgroundRuning=true;
    }

    void createNotificationChannel(){
        // This channel id must match the one used for the API 26+ foreground notification in
        // initForground and for each song's notification in getFuture and getDownloader.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Create a NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel("13541116", "Downloading notification", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // On unbind the service stops only when no download is running. Returning false means the
        // system will not call onRebind for later binds.
        binded =false;

        if (downloadingList.size()==0)
            finish();

        return false;
    }

    public void finish(){
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then restores the queue from the database.
        return START_STICKY;
    }

    /**
     * Null songs, local music and songs whose SongId is already queued are ignored. Otherwise the
     * song is queued, stored in the downloading playlist with a normal download state, and
     * downloadNext starts it only if nothing else is downloading.
     */
    public void addSong(Song song) {
        if (song==null)
            return;
        if (song.isLocalMusic) {
            return;
        }

        if (existInList(list,song))
            return;

        // The clone, not the caller's object, is what the queue and the database receive.
        song=song.clone();
        list.add(new DnInctance(song,null));
        DbHelper instance=DbHelper.getInstance(dnService.this);
        Playlist p=Globals.getDownloadingPlaylist(instance);

        instance.addSongToPlaylist(song,p,false);
        song.setDownloadStateNormal(instance);

        downloadNext();
    }

    /**
     * Builds an Ion request that writes the song's download link to getFilePath. Progress is shown
     * and posted only when setNotificationProgress returns a builder. On success the notification
     * shows the complete text before downloadFinish(d, false); any exception leads to
     * downloadFinish(d, true).
     */
    Future<File> getFuture(final DnInctance d){
        if (!forgroundRuning)
            initForground();

        if (mNotifyManager ==null)
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "13541116");
        mBuilder.setContentTitle(getString(R.string.download) + d.song.title)
                .setContentText(getString(R.string.dn_progress))
                .setSmallIcon(R.mipmap.ic_launcher_round);

        // The builder is kept on the instance so the later complete, failed or paused updates
        // reuse the same notification, which is keyed by SongId.
        d.mBuilder =mBuilder;
        d.started =true;
        Globals.getGlobalEvent().myCallback(d.song,d.song.getDownloadStartEventTag());
        event.myCallback(d.song,d.song.getDownloadStartEventTag());

        createFolderIfNotxist();

        return Ion.with(dnService.this)
                .load(d.song.getDownloadLink())
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        NotificationCompat.Builder mBuilder= d.setNotificationProgress(downloaded,total);
                        if (mBuilder!=null)
                        {
                            Globals.getGlobalEvent().myCallback(downloaded, d.song.getDownloadProgressEventTag());
                            event.myCallback(downloaded, d.song.getDownloadProgressEventTag());
                            mNotifyManager.notify(d.song.SongId, mBuilder.build());
                        }
                    }
                })
                .write(new File(d.song.getFilePath()))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        if (e==null) {
                            d.mBuilder.setContentText(getString(R.string.dn_complete)).setProgress(0,0,false);
                            mNotifyManager.notify(d.song.SongId, d.mBuilder.build());
                            downloadFinish(d, false);
                        }  else{
                            e.printStackTrace();
                            downloadFinish(d, true);
                        }
                    }
                });
    }

    /**
     * Does the same setup as getFuture but returns a Downloader. Its three handlers are, in order,
     * error, progress and finish, and both error and finish end in downloadFinish.
     */
    Downloader getDownloader(final DnInctance d){
        if (!forgroundRuning)
            initForground();

        if (mNotifyManager ==null)
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "13541116");
        mBuilder.setContentTitle(getString(R.string.download) + d.song.title)
                .setContentText(getString(R.string.download_progress))
                .setSmallIcon(R.mipmap.ic_launcher_round);

        d.mBuilder =mBuilder;
        d.started =true;

        Globals.getGlobalEvent().myCallback(d.song,d.song.getDownloadStartEventTag());
        event.myCallback(d.song,d.song.getDownloadStartEventTag());

        createFolderIfNotxist();

        return new Downloader(d.song.getDownloadLink(), d.song.getFilePath(), true
                , new EventHandler() {           // Error Event
                    @Override
                    public void callback(Event e) {
                        downloadFinish(d, true);
                    }
                }, new EventHandler() {                           // Progress Event
                    @Override
                    public void callback(Event e) {
                        // The event carries a DownloadProgress. Its counts go into the
                        // notification, and the downloaded count is posted on both event objects
                        // under the song's progress tag.
                        int total = ((DownloadProgress)e.obj).total;
                        int downloaded = ((DownloadProgress)e.obj).downloaded;

                        NotificationCompat.Builder mBuilder= d.setNotificationProgressForDownoader(downloaded,total);
                        mNotifyManager.notify(d.song.SongId, mBuilder.build());

                        Globals.getGlobalEvent().myCallback(downloaded, d.song.getDownloadProgressEventTag());
                        event.myCallback(downloaded, d.song.getDownloadProgressEventTag());
                    }
                }, new EventHandler() {                             // Finish Event
                    @Override
                    public void callback(Event args) {
                        // On completion the same notification is switched to the complete text
                        // with no progress bar, a song icon and a tap action that opens
                        // SplachScreenActivity.
                        d.mBuilder.setTicker(d.song.title);

                        Notification notification = new Notification(R.drawable.ic_launcher, "Complete", System.currentTimeMillis());
                        Intent notificationIntent = new Intent(dnService.this, SplachScreenActivity.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent contentIntent = PendingIntent.getActivity(dnService.this, 0, notificationIntent, 0);
                        d.mBuilder.setContentIntent(contentIntent);



                        d.mBuilder.setContentText(getString(R.string.dn_complete)).setProgress(0,0,false);
                        d.mBuilder.setSmallIcon(R.drawable.ic_song);
                        d.mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

                        mNotifyManager.notify(d.song.SongId, d.mBuilder.build());
                        downloadFinish(d, false);
                    }
                });
    }

    /**
     * Runs only when nothing is downloading. The chosen instance is added to downloadingList
     * before its downloader is built, so the recursive call sees one entry and returns at once.
     * When no instance is waiting and none is running, foreground mode is dropped and the service
     * stops.
     */
    public void downloadNext(){
        if (downloadingList.size()<1)
        {
            Log.e("downloadnext","downloadNext enter cause "+downloadingList.size());
            DnInctance next = getNextDownloadInstance();

            if (next !=null){
                Log.e("downloadnext","instance added to downloading list");
                downloadingList.add(next);
                next.downloader = getDownloader(next);
                downloadNext();
            }else{
                Log.e("downloadnext","no instance added so kill if "+downloadingList.size()+" = 0");
                if (downloadingList.size()==0){
                    if(forgroundRuning){
                        Log.e("downloadnext","forground was runing so shut it up");
                        stopForeground(true);
                        forgroundRuning =false;
                    }
                    Log.e("downloadnext","finish service");
                    finish();
                }
            }
        }
    }

    /**
     * Returns the first entry in list that is not running and has status 0. Failed entries are
     * given status 1 in downloadFinish, so they are skipped here. For example, with [A status 1, B
     * status 0], B is returned.
     */
    DnInctance getNextDownloadInstance() {
        for (int i=0;i<list.size();i++){
            if (!existInList(downloadingList,list.get(i)) && list.get(i).status==0)
                return list.get(i);
        }
        return null;
    }

    /**
     * Scans the running services for the given class name and returns the foreground flag of the
     * first match, or false when the service is not running.
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }

    /**
     * Both existInList overloads compare by SongId only, so two different Song objects with the
     * same id count as the same song.
     */
    boolean existInList(List<DnInctance> instances, Song song) {
        for (int i=0;i<instances.size();i++){
            if (instances.get(i).song.SongId==song.SongId)
                return true;
        }
        return false;
    }

    boolean existInList(List<DnInctance> instances , DnInctance instance){
        for (int i=0;i<instances.size();i++){
            if (instances.get(i).song.SongId==instance.song.SongId)
                return true;
        }
        return false;
    }

    /**
     * First drops the song from downloadingList by SongId. On success it also removes the song
     * from list and from the downloading playlist, marks it downloaded, writes its MP3 data, has
     * the file scanned, and posts the finished and data-updated events.
     */
    void downloadFinish(DnInctance d,boolean faild) {
        d.started =false;

        Song song =d.song;

        for (int i=0;i<downloadingList.size();i++){
            if (song.SongId==downloadingList.get(i).song.SongId) {
                downloadingList.remove(i);
                break;
            }
        }

        DbHelper instance=DbHelper.getInstance(dnService.this);

        if (!faild){

            for (int i=0;i<list.size();i++){
                if (song.SongId==list.get(i).song.SongId) {
                    list.remove(i);
                    break;
                }
            }


            Playlist p= Globals.getDownloadingPlaylist(instance);
            p.removeSong(song,true, instance, false);
            song.setDownloaded(instance);
            song.setDownloadStateNormal(instance);
            SongDataManager.setMp3Data(song, this);
            LocalMusicAdapter.scaneFile(this,song.getFilePath());
            Globals.getGlobalEvent().myCallback(song,Globals.getDownloadPlaylist(instance).getDataUpdatedTag());
            Globals.getGlobalEvent().myCallback(song,song.getDownloadFinishedEventTag());
            event.myCallback(song,song.getDownloadFinishedEventTag());
            Globals.getGlobalEvent().myCallback(song,Globals.songDownloadFinishedEventTag);
        }else{
            // A failure with status 0 marks the entry failed: status becomes 1, the failure is
            // shown and posted, and it is saved to the database. The entry stays in list, so
            // getNextDownloadInstance will not pick it again. A failure on an entry whose status
            // is not 0 is shown and posted as paused instead.
            if (d.status==0)
            {
                d.status =1;

                d.mBuilder.setContentText(getString(R.string.dn_faild)).setProgress(0,0,false);
                mNotifyManager.notify(d.song.SongId, d.mBuilder.build());

                Globals.getGlobalEvent().myCallback(song,song.getDownloadFaildEventTag());
                event.myCallback(song,song.getDownloadFaildEventTag());
                Globals.getGlobalEvent().myCallback(song,Globals.songDownloadFaildEventTag);

                song.setDownloadFaild(instance);
            }
            else{
                d.mBuilder.setContentText(getString(R.string.dn_paused)).setProgress(0,0,false);
                mNotifyManager.notify(d.song.SongId, d.mBuilder.build());

                event.myCallback(song,song.getDownloadPausedEventTag());
                Globals.getGlobalEvent().myCallback(song,song.getDownloadPausedEventTag());
            }
        }
            // Runs after both outcomes, so the queue always advances to the next song or lets the
            // service stop.
            downloadNext();
    }



    /**
     * File.mkdir creates only the last directory level, so its parent must already exist. If
     * creation fails this is only logged, and the download is still attempted.
     */
    void createFolderIfNotxist(){
        File file = new File(Config.getDownloadFolderPath());
        if (!file.exists()) {
            boolean created=file.mkdir();
            if (created)
                Log.e("tag4","folder created");
            else
                Log.e("tag4","folder cant be created, something wrong ");
        }
    }
}
