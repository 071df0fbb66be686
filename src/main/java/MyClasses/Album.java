/*
 * Holds one album's media-store entry: its content URI, row id, title, artist, art path and song
 * count, each set once by the constructor.
 */
package MyClasses;

import android.net.Uri;

/**
 * One album of the phone's music, as LocalMusicAdapter.getListOfAlbums reads it.
 */
public class Album {
    public Uri uri;
    public long id;
    public String album;
    public String artist;
    public String albumArt;
    /**
     * The song count is kept as text, not as a number.
     */
    public String numberOfSongs;

    public Album(Uri uri, long id, String album, String artist, String albumArt, String numberOfSongs) {
        this.uri = uri;
        this.id = id;
        this.album = album;
        this.artist = artist;
        this.albumArt = albumArt;
        this.numberOfSongs = numberOfSongs;
    }
}
