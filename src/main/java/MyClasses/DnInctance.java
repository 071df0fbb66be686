/*
 * Holds the state of one song's download: the Song, its Downloader, a notification builder, the
 * last reported percent and a status code read from the database. Both progress methods update the
 * shared mBuilder, so it must be assigned before either is called. The first turns byte counts
 * into a percent and returns the builder only when that percent has changed. The second sets raw
 * progress and steps the small icon through four frames on each call. checkIfFaildFromDb refreshes
 * status from DbHelper.
 */
package MyClasses;

import Db_Utils.DbHelper;

import android.support.v4.app.NotificationCompat;

import app.BraroTro.R;

import java.io.File;
import java.util.concurrent.Future;

public class DnInctance {

    public int status =0;
    public boolean started=false;
    public Song song;
    public Downloader downloader;
    /**
     * Last percent applied to the notification; starting at 0 means a first call at 0% returns
     * null.
     */
    public int currentDownloadProgress=0;
    public NotificationCompat.Builder mBuilder;

    public  DnInctance(Song s,Future<File> future){
        song=s;
    }
    public NotificationCompat.Builder setNotificationProgress(double down,double total){

        // Example: down 512 and total 2048 give (512*100)/2048 = 25.
        int percent=(int)((down*100)/total);
        if(percent!=currentDownloadProgress){
            currentDownloadProgress=percent;
            mBuilder.setProgress(100,percent,false);
            mBuilder.setSmallIcon(R.drawable.download_icon_1);

            return mBuilder;

        }
        // null tells the caller the percent is unchanged, so there is nothing new to post.
        return null;
    }

    public  int updatesMade=0;


    public NotificationCompat.Builder setNotificationProgressForDownoader(double down,double total){
        updatesMade++;
        // Counter runs 1, 2, 3, 0, 1, ... so successive calls show icons 2, 3, 4, 1 in turn.
        if(updatesMade>=4){
            updatesMade=0;
        }
        // cycles through the download icons to animate the notification
        int icon=R.drawable.download_icon_1;


        switch (updatesMade){
            case 1:
                icon=(R.drawable.download_icon_2);
                break;
            case 2:
                icon=(R.drawable.download_icon_3);
                break;
            case 3:
                icon=(R.drawable.download_icon_4);
                break;

        }
        // The bar's maximum is total itself, so callers may pass a percent against 100 or raw
        // units.
        mBuilder.setProgress((int)total,(int)down,false);
        mBuilder.setSmallIcon(icon);

        return mBuilder;

    }
    public boolean checkIfFaildFromDb(DbHelper mHelper){
        // Side effect: the status field keeps the database value, and only code 1 counts as
        // failed.
        status=mHelper.getSongStatue(song);
        if(status==1){
            return true;
        }
        return false;
    }
}
