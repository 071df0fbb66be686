/*
 * Stores songs and playlists in a local SQLite file and maps rows back to Song and Playlist
 * objects. A song row belongs to exactly one playlist through PlaylistId, so one track saved in
 * two playlists is two rows sharing a SongId. Playlist ids 1 and 2 get the favourite and
 * downloaded treatment, and id 3 is left out of the all-songs view. Adding or deleting a song can
 * fire events on Globals' global dispatcher. getInstance replaces any earlier helper, and start
 * prunes downloaded rows whose files are gone.
 */
package Db_Utils;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.BraroTro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Database file name; the version passed to the superclass is fixed at 1, so onUpgrade does
     * not run.
     */
    public static final String dbName = "music.DB";
    /**
     * Most recent helper returned by getInstance.
     */
    public static DbHelper db = null;
    DbHelper(Context context) {
        super(context, dbName, null, 1);
    }

    public SQLiteDatabase writableDb, readableDb;
    /**
     * Closes both cached handles of the current helper and clears the static reference; it does
     * nothing when no helper exists.
     */
    public static void destroy(){
        if(db != null){
            if(db.readableDb != null && db.readableDb.isOpen())
                db.readableDb.close();
            if(db.writableDb != null && db.writableDb.isOpen())
                db.writableDb.close();
            db.writableDb = null;
            db.readableDb = null;
            db = null;
        }
    }

    public void start(Context context) {
        // The songs must be loaded, since the loop below walks them.
        Playlist downloadPlaylist = getPlaylistById(2, true);
        if(downloadPlaylist != null && downloadPlaylist.songs != null)
        for(int i = 0; i < downloadPlaylist.songs.size(); i++){
            // Each downloaded song whose file is missing on disk loses its row; deleteSong also
            // fires the removal event. The list is not changed by the delete, so index iteration
            // stays valid.
            if(!downloadPlaylist.songs.get(i).fileExist(context))
                deleteSong(downloadPlaylist.songs.get(i));
        }
    }

    public static DbHelper getInstance(Context context){
        // A helper obtained earlier is left holding closed handles after this call.
        destroy();
        db = new DbHelper(context);
        return db;
    }


    /**
     * Returns the Status of the row whose Id equals s.id: 0 normal, 1 failed, 2 paused, as written
     * by the setters below; 0 also when no row matches.
     */
    public int getSongStatue(Song s){
        SQLiteDatabase w = getReadableDb();
        Cursor c = w.rawQuery("SELECT * FROM song WHERE Id = " + s.id, null);

        while (c.moveToNext()){
            int r = c.getInt(c.getColumnIndex("Status"));
            if(!c.isClosed()) c.close();
            return r;
        }

        if(!c.isClosed()) c.close();
        return 0;
    }

    ///[DownloadRelated]
    public boolean isDownloaded(Song song) {
        // True only when the download playlist holds a row with this song's SongId and the file at
        // getFilePath exists.
        if(checkIfPlaylistHasSong(song, Globals.getDownloadPlaylist(this))){
            File file = new File(song.getFilePath());
            if(file.exists())
                return true;
            return false;
        }
        return false;
    }

    public void setSongToDownloaded(Song s) {
        // Loads playlist 2 without songs and hands the song to Playlist.addSong; getPlaylistById
        // returns null if that row is missing.
        Playlist downloadPlaylist = getPlaylistById(2);
        downloadPlaylist.addSong(s, true, this, true, true);
    }

    public void setSongStateToFaild(Song song) {
        SQLiteDatabase w = getWritableDb();
        w.execSQL("UPDATE song set Status = '1' WHERE Id =" + song.id);
    }

    public void setSongStateToPaused(Song song) {
        SQLiteDatabase w = getWritableDb();
        w.execSQL("UPDATE song set Status = '2' WHERE Id =" + song.id);
    }

    public void setSongStateToNormal(Song s) {
        SQLiteDatabase w = getWritableDb();
        w.execSQL("UPDATE song set Status = '0' WHERE Id =" + s.id);
    }


    /**
     * Status and isLoaclSong are stored as integers; PlaylistId ties each song row to one playlist
     * row.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table song (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Title TEXT," +
                "Genre TEXT," +
                "Artist TEXT," +
                "ArtistImg TEXT," +
                "Image TEXT," +
                "Stream TEXT," +
                "SongId INTEGER," +
                "Size INTEGER," +
                "Duration INTEGER," +
                "PlaylistId INTEGER," +
                "Status INTEGER," +
                "isLoaclSong INTEGER," +
                "AlbumId LONG)");

        db.execSQL("create table playlist (Id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Genre TEXT ,Cover TEXT,BackgroundColor TEXT)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS song");
        db.execSQL("DROP TABLE IF EXISTS playlist");
    }


    /**
     * Lazily opens and caches a handle that is reused for the helper's lifetime until destroy.
     */
    SQLiteDatabase getWritableDb(){
        if(writableDb == null)
            writableDb = getReadableDatabase();
        return writableDb;
    }

    SQLiteDatabase getReadableDb(){
        if(readableDb == null)
            readableDb = getReadableDatabase();
        return readableDb;
    }
    ///_________________________ playLists Related_____________________________________///

    public int addPlaylist(Playlist playlist) {
        SQLiteDatabase w = getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("Title", playlist.title);
        cv.put("Genre", playlist.genre);
        cv.put("Cover", playlist.cover);
        cv.put("BackgroundColor", playlist.backgroundColor);

        playlist.id = (int) w.insert("playlist", null, cv);
        return playlist.id;
    }

    /**
     * Matches on SongId, not on the row Id, so the same track can exist once in each playlist.
     */
    public boolean checkIfPlaylistHasSong(Song song, Playlist playlist){
        SQLiteDatabase w = getReadableDb();
        Cursor c = w.rawQuery("SELECT * FROM song WHERE PlaylistId = " + playlist.id + " AND SongId = " + song.SongId, null);

        while (c.moveToNext()){
            if(!c.isClosed()) c.close();
            return true;
        }

        if(!c.isClosed()) c.close();
        return false;
    }

    public int addSongToPlaylist(Song song, Playlist playlist, boolean dispatchEvent) {
        // A duplicate in the same playlist returns -1 with nothing written and no event.
        if(checkIfPlaylistHasSong(song, playlist)){
            Log.e("song ", "already exist on playlist");
            return -1;
        }

        SQLiteDatabase w = getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("Title", song.title);
        cv.put("Genre", song.genre);
        cv.put("Image", song.image);
        cv.put("Artist", song.artist);
        cv.put("ArtistImg", song.artistImg);
        cv.put("SongId", song.SongId);
        cv.put("Size", song.size);
        cv.put("Duration", song.duration);
        cv.put("Stream", song.getStream());
        cv.put("PlaylistId", playlist.id);
        // New rows start with status 0 (normal).
        cv.put("Status", 0);
        cv.put("AlbumId", song.AlbumId);
        cv.put("isLoaclSong", song.isLocalMusic ? "1" : "0");

        // The new row id is written back into song.id, so later status updates and deleteSong
        // address this row.
        song.id = (int) w.insert("song ", null, cv);
        if(dispatchEvent)
            Globals.getGlobalEvent().myCallback(song, Globals.SongAddedEventTag);
        return song.id;
    }

    /**
     * Deletes every song row of the playlist and, when asked, the playlist row too; statue holds
     * the row count of the last delete.
     */
    public boolean deleteSongsForPlaylist(Playlist playlist, boolean deletePlaylist) {
        SQLiteDatabase w = getWritableDb();
        long statue = w.delete("song", "PlaylistId = " + playlist.id, null);
        if (deletePlaylist){
            statue = w.delete("playlist", "Id = " + playlist.id, null);
        }
        return statue != -1;
    }

    public boolean deleteAllSongs() {
        SQLiteDatabase w = getWritableDb();
        w.execSQL("DELETE FROM song");
        // Keeps playlists 1 and 2; the seeded playlist 3 and every later playlist are removed.
        w.execSQL("DELETE FROM playlist where Id > 2");
        return true;
    }

    public boolean deleteSong(Song song) {
        SQLiteDatabase w = getWritableDb();
        // Deletes by row Id. The removal event fires only when a row was deleted.
        long statue =  w.delete("song", "Id = '" + song.id + "'", null);
        if(statue > 0)
            Globals.getGlobalEvent().myCallback(song, Globals.SongRemovedEventTag);
        else
            return false;
        return true;
    }
    
    /**
     * Looks up by row Id and returns null when no row matches; getSongBySongId instead looks up by
     * SongId and returns the first matching row.
     */
    public Song getSong(int songId) {
        SQLiteDatabase w = getReadableDb();
        Cursor c = w.rawQuery("SELECT * FROM song WHERE Id = " +  songId, null);

        while (c.moveToNext()){
            Song s = (new Song(
                    c.getString(c.getColumnIndex("Title")),
                    "",
                    c.getString(c.getColumnIndex("Genre")),
                    c.getString(c.getColumnIndex("Artist")),
                    c.getString(c.getColumnIndex("ArtistImg")),
                    c.getString(c.getColumnIndex("Image")),
                    c.getString(c.getColumnIndex("Stream")),
                    c.getInt(c.getColumnIndex("Size")),
                    c.getInt(c.getColumnIndex("Id")),
                    c.getInt(c.getColumnIndex("Duration")),
                    c.getInt(c.getColumnIndex("SongId")),
                    c.getLong(c.getColumnIndex("AlbumId"))
            ));
            // The isLoaclSong column is read as a flag: any nonzero value means a local file.
            s.isLocalMusic = c.getInt(c.getColumnIndex("isLoaclSong")) != 0;
            if(!c.isClosed()) c.close();
            return s;
        }
        if(!c.isClosed()) c.close();
        return null;
    }

    public Song getSongBySongId(int SongId) {
        SQLiteDatabase w = getReadableDb();
        Cursor c = w.rawQuery("SELECT * FROM song WHERE SongId = " +  SongId, null);

        while (c.moveToNext()){
            Song s =  (new Song(
                    c.getString(c.getColumnIndex("Title")),
                    "",
                    c.getString(c.getColumnIndex("Genre")),
                    c.getString(c.getColumnIndex("Artist")),
                    c.getString(c.getColumnIndex("ArtistImg")),
                    c.getString(c.getColumnIndex("Image")),
                    c.getString(c.getColumnIndex("Stream")),
                    c.getInt(c.getColumnIndex("Size")),
                    c.getInt(c.getColumnIndex("Id")),
                    c.getInt(c.getColumnIndex("Duration")),
                    c.getInt(c.getColumnIndex("SongId")),
                    c.getLong(c.getColumnIndex("AlbumId"))
            ));
            s.isLocalMusic = c.getInt(c.getColumnIndex("isLoaclSong")) != 0;
            if(!c.isClosed()) c.close();
            return s;
        }
        if(!c.isClosed()) c.close();
        return null;
    }

    /**
     * Returns an empty list, never null, when the playlist has no songs.
     */
    public List<Song> getSongsForPlaylist(int id) {
        SQLiteDatabase w = getReadableDb();
        Cursor c = w.rawQuery("SELECT * FROM song WHERE PlaylistId = " +  id, null);
        List<Song> items = new ArrayList<>();
        while (c.moveToNext()){
            Song s =  (new Song(
                    c.getString(c.getColumnIndex("Title")),
                    "",
                    c.getString(c.getColumnIndex("Genre")),
                    c.getString(c.getColumnIndex("Artist")),
                    c.getString(c.getColumnIndex("ArtistImg")),
                    c.getString(c.getColumnIndex("Image")),
                    c.getString(c.getColumnIndex("Stream")), c.getInt(c.getColumnIndex("Size")),
                    c.getInt(c.getColumnIndex("Id")),
                    c.getInt(c.getColumnIndex("Duration")),
                    c.getInt(c.getColumnIndex("SongId")),
                    c.getLong(c.getColumnIndex("AlbumId"))
            ));
            s.isLocalMusic = c.getInt(c.getColumnIndex("isLoaclSong")) != 0;
            items.add(s);
        }
        if(!c.isClosed()) c.close();
        return items;
    }

    public Playlist getAllSongsInPlaylist() {
        SQLiteDatabase w = getReadableDb();
        // Takes every song row except those in playlist 3; a track saved in several playlists
        // appears once per row.
        Cursor c = w.rawQuery("SELECT * FROM song where PlaylistId != 3" , null);
        List<Song> items = new ArrayList<>();
        while (c.moveToNext()){
            Song s =  (new Song(
                    c.getString(c.getColumnIndex("Title")),
                    "",
                    c.getString(c.getColumnIndex("Genre")),
                    c.getString(c.getColumnIndex("Artist")),
                    c.getString(c.getColumnIndex("ArtistImg")),
                    c.getString(c.getColumnIndex("Image")),
                    c.getString(c.getColumnIndex("Stream")), c.getInt(c.getColumnIndex("Size")),
                    c.getInt(c.getColumnIndex("Id")),
                    c.getInt(c.getColumnIndex("Duration")),
                    c.getInt(c.getColumnIndex("SongId")),
                    c.getLong(c.getColumnIndex("AlbumId"))
            ));
            s.isLocalMusic = c.getInt(c.getColumnIndex("isLoaclSong")) != 0;
            items.add(s);
        }

        // A synthetic playlist with id 0 that is built in memory and not stored in the playlist
        // table.
        Playlist playlist = new Playlist("All Songs", "Mixed", "", 0, "#a8463b54");
        playlist.createdByUser = true;
        playlist.songs = items;
        playlist.isGeneralPlaylist = true;
        if(!c.isClosed()) c.close();
        return playlist;
    }


    /**
     * Returns the playlist without its songs, or null if the id is absent; ids 1 and 2 get the
     * favourite and downloaded icons and flags.
     */
    public Playlist getPlaylistById(int i) {
        SQLiteDatabase w = getReadableDb();
        Cursor c = w.rawQuery("SELECT * FROM playlist WHERE Id = " + i, null);
        while (c.moveToNext()){
            Playlist playlist = new Playlist(c.getString(c.getColumnIndex("Title")),
                    c.getString(c.getColumnIndex("Genre")),
                    c.getString(c.getColumnIndex("Cover")),
                    c.getInt(c.getColumnIndex("Id")),
                    c.getString(c.getColumnIndex("BackgroundColor")));
            playlist.createdByUser = true;
            if(i == 1)
            {
                playlist.icon = R.drawable.ic_playlist_favorite;
                playlist.isFavoritePlaylistType = true;
            }
            else if(i == 2)
            {
                playlist.icon = R.drawable.ic_ic_playlist_downloaded;
                playlist.isDownloadPlaylistType = true;
            }


            if(!c.isClosed()) c.close();
            return playlist;
        }

        if(!c.isClosed()) c.close();
        return null;
    }
    public Playlist getPlaylistById(int i, boolean loadSongs) {
        SQLiteDatabase w = getReadableDb();
        Cursor c = w.rawQuery("SELECT * FROM playlist WHERE Id = " + i, null);
        while (c.moveToNext()){
            Playlist playlist = new Playlist(c.getString(c.getColumnIndex("Title")),
                    c.getString(c.getColumnIndex("Genre")),
                    c.getString(c.getColumnIndex("Cover")),
                    c.getInt(c.getColumnIndex("Id")),
                    c.getString(c.getColumnIndex("BackgroundColor")));
            // This overload fills songs from getSongsForPlaylist, which start relies on.
            playlist.songs = playlist.songs = getSongsForPlaylist(playlist.id);
            playlist.createdByUser = true;
            if(i == 1)
            {
                playlist.icon = R.drawable.ic_playlist_favorite;
                playlist.isFavoritePlaylistType = true;
            }
            else if(i == 2)
            {
                playlist.icon = R.drawable.ic_ic_playlist_downloaded;
                playlist.isDownloadPlaylistType = true;
            }


            if(!c.isClosed()) c.close();
            return playlist;
        }

        if(!c.isClosed()) c.close();
        return null;
    }

    public List<Playlist> getPlaylists(boolean loadSongs) {
        SQLiteDatabase w = getReadableDb();
        List<Playlist> items = new ArrayList<>();
        // Ordering by Id makes the first two rows ids 1 and 2 once initPlaylists has seeded the
        // table.
        Cursor c = w.rawQuery("SELECT * FROM playlist ORDER BY Id ASC",  null);
        while (c.moveToNext()){
            Playlist playlist = new Playlist(c.getString(c.getColumnIndex("Title")),
                    c.getString(c.getColumnIndex("Genre")),
                    c.getString(c.getColumnIndex("Cover")),
                    c.getInt(c.getColumnIndex("Id")),
                    c.getString(c.getColumnIndex("BackgroundColor")));
            if(loadSongs)
                playlist.songs = getSongsForPlaylist(playlist.id);
            playlist.createdByUser = true;
            items.add(playlist);
        }

        // Needs at least two rows; with fewer, get(0) or get(1) throws IndexOutOfBoundsException.
        items.get(0).icon = R.drawable.ic_playlist_favorite;
        items.get(0).isFavoritePlaylistType = true;

        items.get(1).icon = R.drawable.ic_ic_playlist_downloaded;
        items.get(1).isDownloadPlaylistType = true;

        // Every playlist after the first two gets the normal icon.
        for(int i = 2; i < items.size(); i++){
            items.get(i).icon = R.drawable.ic_playlist_normal;
        }


        if(!c.isClosed()) c.close();
        return items;
    }

    /**
     * The ids passed here are not inserted, since addPlaylist lets SQLite assign them; on an empty
     * table the inserts run in order and receive ids 1 to 6, matching the
     * favourite/downloaded/downloading roles the other methods assume for ids 1, 2 and 3.
     */
    public void initPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        playlists.add(new Playlist(context.getString(R.string.Favorite), "Mixed", "", 1, "#a8463b54"));
        playlists.add(new Playlist(context.getString(R.string.downloaded), "Mixed", "", 2, "#a8463b54"));
        playlists.add(new Playlist(context.getString(R.string.downloading), "Mixed", "", 3, "#a8463b54"));
        playlists.add(new Playlist("Playlist 1", "Mixed", "", 4, "#a8463b54"));
        playlists.add(new Playlist("Playlist 2", "Mixed", "", 5, "#a8463b54"));
        playlists.add(new Playlist("Playlist 3", "Mixed", "", 6, "#a8463b54"));
        for (int i = 0; i < playlists.size(); i++) {
            addPlaylist(playlists.get(i));
        }
    }
}
