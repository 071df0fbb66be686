// Stand-in for MyID3 (org.cmc.music), handed on to mp3agic: reads a file's ID3v2 tag and writes
// title, artist, album, genre, comment and the first picture as a new ID3v2.4 tag.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MyID3 {

    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3 = open(file);
        MusicMetadata metadata = new MusicMetadata(file.getName());
        if (mp3.hasId3v2Tag()) {
            ID3v2 tag = mp3.getId3v2Tag();
            metadata.setSongTitle(tag.getTitle());
            metadata.setArtist(tag.getArtist());
            metadata.setAlbum(tag.getAlbum());
            metadata.setGenre(tag.getGenreDescription());
            metadata.setComment(tag.getComment());
        }
        return new MusicMetadataSet(metadata);
    }

    public void update(File file, MusicMetadataSet set, MusicMetadata values) throws IOException, ID3WriteException {
        write(file, file, set, values);
    }

    // Saves to a temp file next to dst and moves it over dst, as mp3agic can't save over its source.
    public void write(File src, File dst, MusicMetadataSet set, MusicMetadata values) throws IOException, ID3WriteException {
        Mp3File mp3 = open(src);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(values.songTitle);
        tag.setArtist(values.artist);
        tag.setAlbum(values.album);
        try {
            tag.setGenreDescription(values.genre);
        } catch (RuntimeException e) {
            // no genre, or one mp3agic can't store: left out
        }
        tag.setComment(values.comment);
        if (!values.pictureList.isEmpty()) {
            ImageData image = (ImageData) values.pictureList.get(0);
            tag.setAlbumImage(image.imageData, image.mimeType);
        }
        mp3.setId3v2Tag(tag);
        File tmp = new File(dst.getPath() + ".tmp");
        try {
            mp3.save(tmp.getPath());
        } catch (NotSupportedException e) {
            throw new ID3WriteException(e);
        }
        Files.move(tmp.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static Mp3File open(File file) throws IOException {
        try {
            return new Mp3File(file);
        } catch (UnsupportedTagException | InvalidDataException e) {
            throw new IOException(e);
        }
    }
}
