/*
 * Builds Playlist objects from JSON. The string form expects a top-level "playlists" array and
 * hands each element to the JSONObject overload, which reads title, genre, cover, id and a "songs"
 * array parsed through SongsParser. Both overloads return null on a parse error instead of
 * throwing. A malformed playlist therefore becomes a null entry in the list, and the list itself
 * is null only when the top level fails.
 */
package MyClasses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistParser {
    public static List<Playlist> parsePlaylists(String json){
        try {
            JSONArray playlistsJson=new JSONObject(json).getJSONArray("playlists");
            List<Playlist> list=new ArrayList<>();
            for (int i=0;i<playlistsJson.length();i++){
                list.add(parsePlaylists(playlistsJson.getJSONObject(i)));
            }
            return list;

        }catch (Exception e){
            Log.e("Error :parsePlaylists","parsePlaylists :"+e.getMessage());
            e.printStackTrace();
            return null;
        }

    }
    public static Playlist parsePlaylists(JSONObject playlistJson) {
        try {

            String title=playlistJson.getString("title");
            String genre = playlistJson.getString("genre");
            String cover =  playlistJson.getString("cover");
            int id = playlistJson.getInt("id");
            // An empty string here replaces the "#444444" background default.
            Playlist mPlaylist=new Playlist(title,genre,cover,id,"");
            JSONArray songsJson=playlistJson.getJSONArray("songs");
            for (int i=0;i<songsJson.length();i++){
                // parseSong returns null for a bad song; addSong rejects null, so that song is
                // dropped and the rest of the playlist is kept.
                mPlaylist.addSong(SongsParser.parseSong(songsJson.getJSONObject(i)),false,null,false,false);
            }
            return mPlaylist;


        }catch (Exception e){
            Log.e("Exception","Playlist , parse playlist :"+e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
