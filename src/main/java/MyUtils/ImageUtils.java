package MyUtils;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Album art of the phone's music, read through the media store's album-art content URI.
 */
public class ImageUtils
{
    static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    public static Uri getArtwork(long albumId)
    {
        return ContentUris.withAppendedId(albumArtUri, albumId);
    }

    public static String getImagePath(long albumId)
    {
        return getArtwork(albumId).toString();
    }
}
