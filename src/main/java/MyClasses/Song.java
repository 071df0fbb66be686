/*
 * Describes one track, either a file on the device (isLocalMusic) or a remote song identified by
 * SongId, and derives paths, links, covers and event tags from its fields. Local and downloaded
 * songs use the stored stream path, while the others get a URL built from SongId. Download state
 * is held by DbHelper and reached through the set and isDownloaded methods.
 */
package MyClasses;

import Db_Utils.DbHelper;

import MyUtils.ImageUtils;

import TheConfig.Config;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.Serializable;

public class Song implements Serializable {

    public String title;

    /**
     * Separate from SongId: Playlist matches songs by id, while equals compares SongId; the JSON
     * parser sets id to -1.
     */
    public int id;
    public String artist;
    public String image;
    public String artistImg;
    public String genre;
    public int size;
    public boolean isLocalMusic=false;
    public int SongId;
    public long AlbumId;
    String stream;

    public int duration;
    public boolean downloaded=false;

    public Song(String title,String subTitle, String genre, String artist, String artistImg, String image, String stream, int size, int id, int duration,int songId, long albumId){
        this.title = title;
        AlbumId=albumId;
        this.genre=genre;
        SongId = songId;
        this.artist=artist;
        this.artistImg=artistImg;
        this.image=image;
        this.stream=stream;
        this.size=size;
        this.id=id;
        this.duration=duration;

    }
    public String getDownloadFinishedEventTag(){
        // Example: SongId 42 gives "42df", and failure gives "42dfd"; the tags share a prefix, so
        // listeners must match them exactly.
        return this.SongId+"df";
    }
    public String getDownloadFaildEventTag(){
        return this.SongId+"dfd";
    }

    public void setDownloaded(DbHelper helper) {
        helper.setSongToDownloaded(this);
    }
    public void setDownloadFaild(DbHelper helper){
        helper.setSongStateToFaild(this);
    }
    public void setDownloadPaused(DbHelper helper){helper.setSongStateToPaused(this);}

    public void setDownloadStateNormal(DbHelper helper){helper.setSongStateToNormal(this);}

    @Override
    public Song clone() {
       // The constructor ignores subTitle, so "" loses nothing; downloaded and isLocalMusic are
       // copied after construction because the constructor does not set them.
       Song clone= new Song(title,"",genre,artist,artistImg,image,stream,size,id,duration,SongId,AlbumId);
        clone.downloaded=downloaded;
        clone.isLocalMusic=isLocalMusic;

        return clone;
    }

    public boolean remove(Context context){
        File file= new File(getFilePath());
        if(file.exists()){
            boolean isSucess=file.delete();
            // After the delete, the media scanner is asked to rescan the stream path; the method
            // returns the delete result, or false when no file existed.
            MediaScannerConnection.scanFile(context,
                    new String[]{stream}, new String[]{
                            "mp3/*"
                    },
                    null);

            return isSucess;
        }
        return false;
    }

    public String getStream() {
        if(isLocalMusic||downloaded){
            return stream;
        }else {
            // Remote songs stream from a server URL keyed by SongId rather than from the stored
            // path.
            return "http://songs.example/musicApp/song.php?id="+SongId;
        }
    }

    public String getDownloadLink(){
        if(isLocalMusic||downloaded){
            return stream;
        }else {
            return "http://songs.example/musicApp/song.php?id="+SongId;
        }

    }

    public String getDownloadStartEventTag(){
        return SongId+"ds";
    }

    public String getDownloadPausedEventTag(){
        return SongId+"dpd";
    }
    public String getDownloadProgressEventTag(){
        return SongId+"dp";
    }
    public String getLargeCover() {
        if(isLocalMusic){
            return ImageUtils.getImagePath(AlbumId).toString();
        }else {
            String cover=image;
           try {
               // Example: "abc-large.jpg" becomes "abc-t300x300.jpg"; if image is null the
               // exception is caught and null is returned.
               cover= image.replace("large","t300x300");

           }catch (Exception e){

           }
            return cover;
        }


    }
    public String getMediumCover() {
        if(isLocalMusic){
            return ImageUtils.getImagePath(AlbumId).toString();
        }
        return image;

    }
    public String getFilePath(){
        if(isLocalMusic){
            return stream;
        }else {
            // Example: title "AC/DC Live" maps to "AC_DC Live.mp3" in the download folder, so two
            // songs with the same title share one path.
            return Config.getDownloadFolderPath()+"/"+toFileName(title)+".mp3";
        }

    }
    private static String toFileName(String name){
        return String.valueOf(name).replace('/','_').replace('\\','_');
    }
    /**
     * This overloads equals with a Song parameter rather than overriding Object.equals, so
     * collections still compare by identity.
     */
    public boolean equals(Song song){
       return song.SongId == this.SongId;
    }
    public boolean isDownloaded(DbHelper mHelper) {
        return  mHelper.isDownloaded(this);
    }
    public boolean fileExist(Context context) {
        return new File(getFilePath()).exists();
    }
}
