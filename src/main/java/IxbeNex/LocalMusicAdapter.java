/*
 * Keeps a static, process-wide cache of the device's music tracks read from the MediaStore audio
 * table, and answers song and per-album queries from it. getSongsList fills the cache through init
 * when it is null or empty. It also registers one listener that drops a song from the cache when
 * the global local-song-deleted event fires, and it hands back a copy. finish unregisters that
 * listener and discards the cache, so the next getSongsList scans again. getListOfAlbums queries
 * the albums table directly behind the storage permission check, and scaneFile asks the media
 * scanner to index a single path.
 */
package IxbeNex;

import All_Events.Event;

import All_Interfaces.EventHandler;

import MyClasses.Globals;
import MyClasses.Song;
import MyClasses.Album;

import MyUtils.ImageUtils;

import BrataVex.Listner;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicAdapter {

    /**
     * Shared by every caller. It is null after finish and empty until init runs; getAlbumSongs and
     * the deletion listener read it directly, while getSongsList hands out copies.
     */
    public static List<Song> songList = new ArrayList<>();
    /**
     * Builds a new list on each call, so callers can sort or edit it without touching the cache. A
     * song removed later by the deletion event still stays in copies already handed out.
     */
    public static List<Song> getSongsList(Context context) {
        // Both branches lead to the same scan, and init creates the list itself when it is null.
        if(songList==null) init(context);
            else if (songList.size() == 0) init(context);
        // The deletion listener is registered on the global event bus only while localSongDeleted
        // is null, so repeated calls do not stack listeners; finish() clears it.
        if(localSongDeleted==null)
            localSongDeleted = Globals.getGlobalEvent().addEventListner(Globals.localSongDeleted, new EventHandler() {
                @Override
                public void callback(Event e1) {
                    Song s = (Song) e1.obj;
                    if (s == null) return;
                    if (songList == null) return;
                    for(int i = 0; i < songList.size(); i++){
                        // Songs match by stream path. Only the first match is removed, and the
                        // break ends the loop there, so no index shifting after the removal
                        // matters.
                        if(songList.get(i).getStream().equals(s.getStream()) ||
                                songList.get(i).getStream() == s.getStream()){
                            songList.remove(i);
                            break;
                        }
                    }
                }
            });
        List<Song> out = new ArrayList<>();
        out.addAll(songList);
        return out;
    }

    /**
     * Handle of the registered deletion listener; null means none is registered.
     */
    static Listner localSongDeleted;
    /**
     * Setting songList to null, not just clearing it, makes the next getSongsList or init rebuild
     * it; getAlbumSongs returns null until then.
     */
    public static void finish() {
       Globals.getGlobalEvent().removeEventListner(localSongDeleted);
       localSongDeleted = null;
       if(songList!=null) { songList.clear(); songList=null; }
    }


    /**
     * Returns at once when the cache already holds songs, so songs are added at most once per
     * fill. Rows whose IS_MUSIC value is the string "0" are skipped, and rows where it is null are
     * kept.
     */
    public static void init(Context context) {
        if(songList!=null)
            if(songList.size()>0)
                return;
        if(songList==null)
            songList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        // A null projection asks for every column, which is why indices are looked up by name
        // below. With no selection and no sort order, songs keep the provider's order.
        Cursor cursor = cr.query(uri, null, selection, selectionArgs, sortOrder);
        // A null cursor or an empty result leaves the cache empty, so the next getSongsList call
        // runs the scan again.
        if( cursor != null && cursor.moveToFirst() ){

            int titleIdx = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idIdx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int durationIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int sizeIdx = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int is_Music_idx = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);

            do{
                String isMusic = cursor.getString(is_Music_idx);
                if(isMusic!=null)
                    if(isMusic.equals("0") || isMusic=="0") continue;
                long id = cursor.getLong(idIdx);
                String title = cursor.getString(titleIdx);
                String artist = cursor.getString(artistIdx);
                // DATA is looked up with getColumnIndexOrThrow, so a result without that column
                // throws here instead of yielding an index of -1.
                String songUrl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                // The album id stays 0 when reading the column throws, and that 0 still goes to
                // the art lookup and into the Song.
                long albumId = 0;
                try{
                    albumId = cursor.getLong(cursor.getColumnIndex (MediaStore.Audio.Media.ALBUM_ID));
                }catch (Exception a){}

                int size = cursor.getInt(sizeIdx);
                int duration = cursor.getInt(durationIdx);
                // The art path comes from the album id, so every song of one album gets the same
                // path.
                String artPth = ImageUtils.getImagePath(albumId);
                Song s = new Song(
                        title,
                        "",
                        "",
                        artist,
                        "",
                        artPth,
                        songUrl,size ,
                        0, duration,  (int) id,albumId );
                // Marks the song as coming from device storage and not from a remote source.
                s.isLocalMusic = true;
                songList.add(s);
            }while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
    }

    /**
     * Returns an empty list when the storage permission check fails. Otherwise it maps each album
     * row to an Album that carries the albums content URI.
     */
    public static ArrayList<Album> getListOfAlbums(Context context) {
        // Built fresh per call; nothing here touches the songList cache.
        ArrayList<Album> albumList = new ArrayList<>();

        if (!checkPermissionForReadExtertalStorage(context)) {
            return albumList;
        }

        Uri contentUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] proj = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        Cursor musicCursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (musicCursor.moveToFirst()) {
            do {
                // NUMBER_OF_SONGS is read as a string and handed to Album unchanged, along with
                // the shared albums URI.
                Album a = new Album(contentUri,
                        musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Albums._ID)),
                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)),
                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)),
                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)),
                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
                albumList.add(a);
            } while (musicCursor.moveToNext());
        }
        musicCursor.close();
        return albumList;
    }

    /**
     * Always true below Android M, where the permission is granted at install. From M up, it is
     * true only when READ_EXTERNAL_STORAGE is granted.
     */
    public static boolean checkPermissionForReadExtertalStorage(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else return true;
        // From M up the result is compared with PERMISSION_GRANTED, so a denied check returns
        // false.
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Filters the cached songs by album id without scanning. It returns null, not an empty list,
     * when the cache is null or empty, so getSongsList or init has to run first.
     */
    public static List<Song> getAlbumSongs(Context context, Long AlbumId) {
        if(songList == null) return null;
        if(songList.size() == 0) return null;
        List<Song> out = new ArrayList<>();
        for(int i=0; i < songList.size();i++){
            if(songList.get(i).AlbumId == AlbumId)
                out.add(songList.get(i));
        }
        return out;
    }

    /**
     * Scans one path. Once connected it requests the scan, and the connection is dropped when that
     * same path completes. A null MIME type makes the scanner infer it from the file extension.
     * Both callbacks reach their own call's connection through a final holder, so a second call
     * before the first scan completes only replaces the static mScanner, which keeps the latest.
     */
    public static void scaneFile(Context context, final String name) {
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        mScanner = connection[0] = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                connection[0].scanFile(name, null);
            }

            public void onScanCompleted(String path, Uri uri) {
                if(path.equals(name)) {
                    connection[0].disconnect();
                }
            }
        });
        connection[0].connect();
    }

    /**
     * The connection made by the latest scaneFile call.
     */
    public static MediaScannerConnection mScanner;
}
