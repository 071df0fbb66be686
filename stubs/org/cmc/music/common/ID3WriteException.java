// Stand-in for MyID3 (org.cmc.music), handed on to mp3agic: a tag could not be written.
package org.cmc.music.common;

public class ID3WriteException extends Exception {
    public ID3WriteException(Throwable cause) {
        super(cause);
    }
}
