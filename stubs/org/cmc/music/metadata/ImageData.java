// Stand-in for MyID3 (org.cmc.music), handed on to mp3agic: a picture for the tag.
package org.cmc.music.metadata;

public class ImageData {
    public final byte[] imageData;
    public final String mimeType;

    public ImageData(byte[] imageData, String mimeType, String description, int pictureType) {
        this.imageData = imageData;
        this.mimeType = mimeType;
    }
}
