/*
 * Keeps a playlist's song list in step with DbHelper and announces changes through
 * Globals.getGlobalEvent() with string tags. Each tag is title plus id plus a suffix, so listeners
 * must use the same title and id; postToDb replaces id with the database value, which changes
 * every tag. For download playlists, removing songs also deletes their files. Most mutators take a
 * flag that decides whether events are sent.
 */
package MyClasses;

import Db_Utils.DbHelper;

import MyUtils.Utime;

import android.content.Context;
import android.util.Log;

import app.BraroTro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Playlist {

    public int id;
    public String title;
    public String genre;
    public String cover;
    public List<Song> songs;
    public int icon=R.drawable.ic_playlist_normal;
    public boolean createdByUser=false;
    public boolean isDownloadPlaylistType=false;
    public boolean isFavoritePlaylistType=false;
    public boolean isGeneralPlaylist;
    public String backgroundColor="#444444";

    public Playlist(String name, String genre, String coverUrl,int idd,String bgColor){
        this.title=name;
        this.genre=genre;
        cover=coverUrl;
        backgroundColor=bgColor;
        id=idd;
        // The list starts empty, so getSongsCount is 0 until loadSongs or addSong adds songs.
        songs=new ArrayList<>();

    }
    public int getSongsCount(){
        if(songs==null)return  0;
        return songs.size();
    }
    public void loadSongs(Context context){
        DbHelper mHelper= DbHelper.getInstance(context);
        // Replaces the whole list with the database result.
        songs =mHelper.getSongsForPlaylist(id);
    }
    /**
     * Database rows are removed first, then, for download playlists, each song file, ignoring errors.
     * The in-memory list is emptied only when fireEvents is true.
     */
    public void clearSongs(DbHelper dbHelper,boolean fireEvents){
        dbHelper.deleteSongsForPlaylist(this,false);
        for (int i=0;i<songs.size();i++){
            Song s=songs.get(i);
            try {
                File f=new File(s.getFilePath());
                // Files are deleted only for download playlists; exceptions are swallowed so one
                // bad path does not stop the loop.
                if(isDownloadPlaylistType && f.exists())f.delete();
            }catch (Exception e){
            }
        }

        if(fireEvents){
            // Songs are taken from the front one by one, and each removal sends three events.
            while (songs.size()>0){
                Song s=songs.get(0);
                songs.remove(0);
                if(fireEvents){
                    Globals.getGlobalEvent().myCallback(s,getSongDeletedTag());
                    Globals.getGlobalEvent().myCallback(s,Globals.SongRemovedEventTag);
                    Globals.getGlobalEvent().myCallback(s,getDataUpdatedTag());
                }
            }
        }
    }
    public void removeSongs(List<Song> oldSongs,boolean fireEvents){
        if(oldSongs==null)return;
        for (int i=0;i<oldSongs.size();i++){
            for (int j=0;j<songs.size();j++){
                // Matching is by id, and j-- checks the shifted element again, so repeated ids are
                // all removed; with ids [5,5,7], removing 5 leaves [7].
                if(oldSongs.get(i).id==songs.get(j).id){
                    songs.remove(j);
                    j--;

                    if(fireEvents)Globals.getGlobalEvent().myCallback(oldSongs.get(i),getSongDeletedTag());
                }
            }
        }
    }

    public String getSongAddedTag(){
        // Example: title "Rock" and id 3 give "Rock3sa".
        return title+id+"sa";
    }
    public String getDurationAsString(){
        int duration=0;
        for (int i=0;i<songs.size();i++){
            duration+=songs.get(i).duration;
        }
       // Sums every song's duration and formats the total through Utime.
       return Utime.getTimeAsSctringFromMs(duration);
    }
    public String getDeletPlaylistTag(){
        return title+id+"pd";
    }
    public void postToDb(DbHelper helper){
        // The id now comes from the database, so tags built after this differ from those built
        // before.
        id=helper.addPlaylist(this);
        Log.e("pllaylist posted",title+"/"+id);
        Globals.getGlobalEvent().myCallback(this,Globals.PlaylistCreatedEventTag);
    }
    public String getDataUpdatedTag(){
        return title+id+"da";
    }
    public String getSongDeletedTag(){
        return title+id+"sd";
    }
    public void removeSong(Song song,boolean fromDb,DbHelper mHelper,boolean fireEvent){
        if(songs!=null && song!=null){
            for (int i=0;i<songs.size();i++){
                // Only the first song with a matching id is removed from memory, and its file too
                // for download playlists.
                if(songs.get(i).id==song.id){
                    try {
                        if(isDownloadPlaylistType){
                            File f=new File(songs.get(i).getFilePath());
                            if(f.exists())f.delete();
                        }
                    }catch (Exception e){}
                    songs.remove(i);
                    break;
                }
            }
        }

        // When fromDb is false the short circuit skips mHelper, so it may be null; events fire
        // only if the database delete returned true.
        if(song!=null && fromDb&&mHelper.deleteSong(song)){
            if(fireEvent){
                Globals.getGlobalEvent().myCallback(this,getSongDeletedTag());
                Globals.getGlobalEvent().myCallback(this,getDataUpdatedTag());
            }

        }


    }

    public boolean addSong(Song song,boolean save,DbHelper mHelper,boolean fireEvent,boolean save_duplication){
        if(song==null)return false;
        if(songs==null)songs=new ArrayList<>();
        if(save){
            boolean added=false;
            // A result of -1 means the insert failed, and then the song stays out of the in-memory
            // list.
            if(mHelper.addSongToPlaylist(song,this,save_duplication)!=-1){
                songs.add(song);
                added=true;
            }
            // Events are sent whether or not the insert succeeded; the return value tells the two
            // apart.
            if(fireEvent){

                Globals.getGlobalEvent().myCallback(this,getSongAddedTag());
                Globals.getGlobalEvent().myCallback(this,getDataUpdatedTag());
            }
            return added;
        }else {
            // Without save, mHelper is never touched, so callers such as the parser can pass null.
            songs.add(song);
            return true;
        }

    }
    public void Delete(DbHelper helper,boolean fireEvents){
        // Only the database is changed here; the in-memory songs and any files stay as they are.
        helper.deleteSongsForPlaylist(this,true);
        if(fireEvents){
            Globals.getGlobalEvent().myCallback(this,getDeletPlaylistTag());
            Globals.getGlobalEvent().myCallback(this,Globals.PlaylistDeletedEventTag);
        }

    }
}
