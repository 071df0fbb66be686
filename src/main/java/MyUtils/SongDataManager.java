package MyUtils;

import MyClasses.Song;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * Static helpers that write ID3 tags into a song's file and then ask the media scanner to re-index
 * that file.
 */
public class SongDataManager {

   static MediaScannerConnection scanner;

   /**
    * Replaces the song's picture list with this one image. It writes a copy beside the song's file
    * and then moves it over the file. Any failure is only printed, so the caller gets no signal.
    */
   static void continueSettingArtWork(byte[] img, Song song, Context context) {

      try {


         File originalFile = new File(song.getFilePath());
         MyID3 old = new MyID3();
         MusicMetadataSet srcSet = old.read(originalFile);

         Vector pList = new Vector();

         ImageData ig = new ImageData(img, "", "", 3);
         pList.add(ig);
         // The simplified view is edited in place and passed as the new tags, while srcSet carries
         // the original tag data into the write.
         MusicMetadata metadata = (MusicMetadata) srcSet.getSimplified();
         metadata.setPictureList(pList);


         File outputFile = new File(song.getFilePath() + ".tmp");

         MyID3 id3 = new MyID3();
         id3.write(originalFile, outputFile, srcSet, metadata);
         outputFile.renameTo(originalFile);

      } catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * Writes title, artist, genre and a comment built from the package name. If reading the tags
    * fails, srcSet stays null and nothing is written or rescanned.
    */
   public static void setMp3Data(Song song, Context context) {


      File originalFile = new File(song.getFilePath());
      MusicMetadataSet srcSet = null; // read metadata
      try {
         srcSet = new MyID3().read(originalFile);
      } catch (IOException e) {
         e.printStackTrace();
      } // read the music metadata into an object

         if (srcSet != null) {
         // the file has id3 info
         // set the file id3 info


         MusicMetadata newMetaData = new MusicMetadata(song.title); // new metadata with the new info
         newMetaData.setAlbum(song.artist);
         newMetaData.setGenre(song.genre);
         newMetaData.setSongTitle(song.title);
         newMetaData.setComment("https://play.google.com/store/apps/details?id=" + context.getPackageName());
         newMetaData.setArtist(song.artist);
         try {

            // update the file and write the new id3 info into it
            new MyID3().update(originalFile, srcSet, newMetaData);
            // Rescan only after update returns, so the media store sees the new tags. Any caught
            // exception skips the rescan.
            refrechSongInMediaStore(song, context);

         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         } catch (ID3WriteException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }


   /**
    * Each call's callbacks use their own connection, kept in a final holder, so a second call
    * before the first scan completes replaces only the static field. The connection is
    * disconnected once its scan completes, and the field cleared if it still holds it.
    */
   static void refrechSongInMediaStore(final Song song, final Context context) {

      final MediaScannerConnection[] connection = new MediaScannerConnection[1];
      // Uses the application context because the connection outlives the caller.
      scanner = connection[0] = new MediaScannerConnection(context.getApplicationContext(),
            new MediaScannerConnection.MediaScannerConnectionClient() {

               @Override
               public void onScanCompleted(String arg0, Uri arg1) {

                  try {
                     // Disconnect errors are ignored.
                     connection[0].disconnect();
                  } catch (Exception e) {
                  }
                  if (scanner == connection[0]) scanner = null;

               }

               @Override
               public void onMediaScannerConnected() {

                  try {
                     // Scanning can only start once connected, which is why it is issued here and
                     // not after connect().
                     connection[0].scanFile(song.getFilePath(), "audio/*");
                  } catch (Exception e) {

                  }
               }
            });

      // Asynchronous. The actual scan happens in onMediaScannerConnected.
      connection[0].connect();


   }


   public static byte[] bitmapToByts(Bitmap bm) {

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument has no effect.
      bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
      return stream.toByteArray();
   }


   /**
    * Reads the whole file into memory. Arrays are int-indexed, so files of 2 GB or more are
    * rejected.
    */
   public static byte[] readFile(File file) throws IOException {
      // Open file
      RandomAccessFile f = new RandomAccessFile(file, "r");
      try {
         // Get and check length
         long longlength = f.length();
         // The cast wraps large sizes, e.g. 3,000,000,000 becomes -1,294,967,296. The comparison
         // below catches any length that does not fit.
         int length = (int) longlength;
         if (length != longlength)
            throw new IOException("File size >= 2 GB");
         // Read file and return data
         byte[] data = new byte[length];
         f.readFully(data);
         return data;
      } finally {
         // Closes the file even when the size check or the read throws.
         f.close();
      }
   }


}
