/*
 * Turns JSON into Song objects. parseSongs reads the "response" array and parses each element with
 * parseSong. An error at the top level returns a null list, while a bad element becomes a null
 * entry. parseSong needs title, img, artist, genre, artist_image, id and duration, and treats size
 * as optional. getStringFromJson returns an empty string for a missing key instead of throwing.
 */
package MyClasses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongsParser {


    public static List<Song> parseSongs(String json){
        try {
            JSONArray songsJson=new JSONObject(json).getJSONArray("response");
            List<Song> list=new ArrayList<>();
            for (int i=0;i<songsJson.length();i++){
                list.add(parseSong(songsJson.getJSONObject(i)));
            }
            return list;

        }catch (Exception e){
            Log.e("Error :SongsParser","parseSongs :"+e.getMessage());
            e.printStackTrace();
            return null;
        }

    }
   public static  Song parseSong(JSONObject songJson) {
        try {

            String title = songJson.getString("title");
            String image = songJson.getString("img");
            String artist = songJson.getString("artist");
            String gener = songJson.getString("genre");
            String artist_img =  songJson.getString("artist_image");
            int size = 0;
            try {
                // A missing or non-numeric size leaves 0 and does not fail the whole song.
                size = songJson.getInt("size");
            }catch (Exception ex){

            }

            int song_id = songJson.getInt("id");
            int duration = songJson.getInt("duration");
            // The JSON id becomes SongId, while id is -1, stream is empty and album id is 0, so
            // getStream builds the remote URL until the song is marked downloaded.
            return new Song(title, "",gener , artist,artist_img, image, "", size, -1, duration,song_id,0);


        }catch (Exception e){
            Log.e("Error :SongsParser","parseSongs :"+e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static String getStringFromJson(JSONObject json,String key){
        try {
            return json.getString(key);



        }catch (Exception e){
            Log.e("getStringFromJson","pref:"+key+"/"+e.getMessage());
            e.printStackTrace();
            // An empty string stands for both a missing key and a wrong type, so callers cannot
            // tell these apart from a real empty value.
            return "";
        }
    }
}
