package MyClasses;

import java.util.List;

/**
 * A song to play together with the playlist (may be null) and the list it plays from.
 */
public class songData {
    public Song song;
    public Playlist playlist;
    public List<Song> songs;

    public songData(Song song, Playlist playlist, List<Song> songs) {
        this.song = song;
        this.playlist = playlist;
        this.songs = songs;
    }
}
