// Stand-in for MyID3 (org.cmc.music), handed on to mp3agic: holds the tag values MyID3 writes.
package org.cmc.music.metadata;

import java.util.Vector;

public class MusicMetadata {
    public String songTitle, artist, album, genre, comment;
    public Vector pictureList = new Vector();

    public MusicMetadata(String name) {}

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setPictureList(Vector pictureList) {
        this.pictureList = pictureList;
    }
}
