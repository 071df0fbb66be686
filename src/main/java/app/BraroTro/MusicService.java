/*
 * Plays music as an Android service built around one MediaPlayer. Callers bind through MusicBinder
 * and start a queue with a playSong overload; that leads to setPlayerData, setSong and an
 * asynchronous prepare, and the onPrepared callback starts the audio. The shared fields songs,
 * playlist, currentSong and playerState drive next, previous, replay and the play/pause toggles.
 * Those are reached from notification broadcasts, headset click counting, the media session
 * callback and audio focus changes. State changes in this class go through setPlayerState, which
 * mirrors them into Globals and fires a global event; onCreate's setup must finish before any
 * playback call, and onDestroy tears it all down.
 */
package app.BraroTro;

import AllServices.MusicBaseService;

import Db_Utils.DbHelper;

import MyClasses.Globals;
import MyClasses.MediaStyleHelper;
import MyClasses.PlayerState;
import MyClasses.Playlist;
import MyClasses.Preferences;
import MyClasses.Song;
import MyClasses.songData;

import MyUtils.ImageUtils;
import MyUtils.UPref;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class MusicService extends MusicBaseService
        implements MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener{

    /**
     * Public, static and mutable, so reassigning it changes every later firstPart result.
     */
    public static String ht="http://";
    public static String firstPart(){
        return ht + "samplehost.";
    }
    /**
     * Assigned in initPlayer and used by the focus request, focus abandon and media button
     * registration methods, so those need onCreate to have run first.
     */
    AudioManager audioManager;


    /**
     * Wraps the current song, playlist and queue list in a new songData; the list is passed as is,
     * so the caller and the service see the same queue object.
     */
    public songData getPlayingData() {
        return new songData(currentSong , playlist , songs);

    }





    /**
     * Returns progress as a whole percentage of the duration using integer arithmetic, e.g.
     * position 30000 ms of 120000 ms gives 30000*100/120000 = 25. A zero duration or any exception
     * from the player leaves the value at 0, and 0 is then reported as 1, so callers never receive
     * 0.
     */
    public int getProgress() {
        int theProgress=0;
        try {
            if (mediaPlayer.getDuration() != 0)
                theProgress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();

        }catch(Exception ex){}

        if (theProgress==0)
            theProgress = 1;
        return theProgress;
    }
    /**
     * Raw position in milliseconds, with no guard, unlike getProgress.
     */
    public int getProgressNative() {

        return mediaPlayer.getCurrentPosition();
    }



    public void setPlayerState(PlayerState newState) {
        setPlayerState(newState , null);
    }
    /**
     * Stores the new state here and in Globals, then fires one global event whose payload depends
     * on the state: the song data for preparing, the current song for idle, and the service itself
     * for the remaining states.
     */
    public void setPlayerState(PlayerState newState , songData data) {
        playerState = newState;

        Globals.playerState = playerState;
        switch (playerState) {
            case preparing:
                Globals.getGlobalEvent().myCallback(data, Globals.playerPreparing);
                // falls through to the idle notification
            case idl:
                Globals.getGlobalEvent().myCallback(currentSong, Globals.playerIdl);
                break;
            case playing:
                Globals.getGlobalEvent().myCallback(this, Globals.playerPlay);
                break;
            case pause:
                Globals.getGlobalEvent().myCallback(this, Globals.playerPause);
                break;
            case faild:
                Globals.getGlobalEvent().myCallback(this, Globals.playerFaild);
                break;
            case complete:
                Globals.getGlobalEvent().myCallback(this, Globals.playerComplete);
                break;
        }
    }




    public void onCreate(){
        super.onCreate();
        // Must run before initHeadsetButtonsClick, because it assigns audioManager.
        initPlayer();
        initMediaSession();
        initNoisyReceiver();
        initNotificatinoClickReciever();

        initHeadsetButtonsClick();



    }








    /**
     * Listens for the four notification button actions; the receiver is unregistered in onDestroy.
     */
    void initNotificatinoClickReciever(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Globals.intentClose);
        intentFilter.addAction(Globals.intentPlayPause);
        intentFilter.addAction(Globals.intentNext);
        intentFilter.addAction(Globals.intentPrevious);
        registerReceiver(notificationClickReiever , intentFilter);
    }


    /**
     * Kept so that unregisterHeadsetComponant removes the same component that
     * initHeadsetButtonsClick registered.
     */
    ComponentName mReceiverComponent;
    void initHeadsetButtonsClick(){
        mReceiverComponent = new ComponentName(this, MediaButtonReceiver.class);
        audioManager.registerMediaButtonEventReceiver(mReceiverComponent);
    }
    void unregisterHeadsetComponant(){
        audioManager.unregisterMediaButtonEventReceiver(mReceiverComponent);
    }



    /**
     * When nothing is bound, the service removes its notification and stops itself. When a client
     * is still bound, it only pauses and leaves the foreground, so the client keeps a live
     * service.
     */
    public void finish(){
        if (!binded) {
            stopForeground(true);
            stopSelf();
        }else{
            pause();
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                stopForeground(true);
            else
                stopForeground(true);
        }
    }






    private BroadcastReceiver notificationClickReiever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Play/pause toggles between the paused and playing states. From idle it restarts the
            // current song, first building a one-song queue if none exists. Next and previous are
            // ignored while preparing, so a second source cannot be set during an asynchronous
            // prepare.
            if (intent.getAction() == Globals.intentPlayPause){
                if (playerState == PlayerState.pause){
                    play();
                }else if (playerState == PlayerState.playing){
                    pause();
                }else if (playerState == PlayerState.idl){
                    if (currentSong != null) {
                        if (songs == null){
                            songs = new ArrayList<>();
                            songs.add(currentSong);
                        }
                        setSong(currentSong , new songData(currentSong, playlist, songs));
                    }
                }
            }else if (intent.getAction()==Globals.intentNext){
                if (playerState != PlayerState.preparing)
                    next(true);
            }else if (intent.getAction()==Globals.intentPrevious){
                if (playerState != PlayerState.preparing)
                    previous();
            }else if (intent.getAction() == Globals.intentClose){
                finish();
            }

        }
    };





    /**
     * The session receives its callbacks from mMediaSessionCallback and is told to handle media
     * buttons and transport controls. Its token is handed to setSessionToken so that outside
     * controllers can reach it.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "Tag", mediaButtonReceiver, null);

        mMediaSessionCompat.setCallback(mMediaSessionCallback);
        mMediaSessionCompat.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

        mMediaSessionCompat.setMediaButtonReceiver(pendingIntent);
        setSessionToken(mMediaSessionCompat.getSessionToken());
    }

    private void initNoisyReceiver() {
        //Handles headphones coming unplugged
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mNoisyReceiver, filter);
    }

    /**
     * Fills the session metadata with the launcher icon as art and fixed title, subtitle and track
     * values; this runs only from onPlayFromMediaId.
     */
    private void initMediaSessionMetadata() {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "Title");
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "Subtitle");
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);
        mMediaSessionCompat.setMetadata(metadataBuilder.build());
    }

    /**
     * Creates a fresh, empty queue and the player. The partial wake lock keeps the CPU running
     * while audio plays with the screen off, and the service itself handles the prepared,
     * completion and error events.
     */
    void initPlayer() {
        songs = new ArrayList<>();
        playerProgress = 0;
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mediaPlayer.setWakeMode(getApplicationContext(), android.os.PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        setPlayerState(PlayerState.idl);
    }


    /**
     * Stops and releases the player first, then gives up focus, unregisters both receivers and the
     * media button component, removes the notification with id 1, and finally releases the
     * session. Exceptions from the notification removal are swallowed so that the rest of the
     * teardown still runs.
     */
    public void onDestroy(){
        mediaPlayer.stop();
        mediaPlayer.release();

        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        unregisterReceiver(mNoisyReceiver);
        unregisterReceiver(notificationClickReiever);
        unregisterHeadsetComponant();
        try {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                stopForeground(STOP_FOREGROUND_REMOVE);
            else
                NotificationManagerCompat.from(this).cancel(1);
        } catch (Exception e) {}
        try {
            stopForeground(true);
        } catch (Exception e) {}
        mMediaSessionCompat.release();

        super.onDestroy();
    }

    /**
     * Set by onError and read by onCompletion, so a playback error does not advance the queue;
     * setPlayerData and next clear it again.
     */
    public boolean error=false;
    /**
     * Returning false makes MediaPlayer call onCompletion after an error. By then the error flag
     * is already set, so onCompletion shows the paused notification but does not call next.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

        setPlayerState(PlayerState.faild);
        error=true;
        return false;
    }


    /**
     * prepareAsync returns at once and onPrepared follows later. If it throws, the exception is
     * swallowed and no preparing state is set.
     */
    void startPreparing(songData data){
        try {
            mediaPlayer.prepareAsync();
            setPlayerState(PlayerState.preparing, data);
        }catch (Exception ex){
        }
    }

    /**
     * Requests focus before start so that other apps are told to stop or duck. The state is
     * reported as playing just before the player actually starts.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        requestAudioFocuse();

        setPlayerState(PlayerState.playing);
        mediaPlayer.start();
        showPlayingNotification();
    }

    /**
     * Called both on a normal end and after onError; only a normal end moves on to the next song,
     * with ui false so that the repeat modes apply.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        setPlayerState(PlayerState.complete);
        showPausedNotification();
        if (!error)
            next(false);
    }

    /**
     * Clears the error flag and replaces the queue and playlist with those in the data before
     * loading its song.
     */
    void setPlayerData(songData data) {
        error = false;
        playlist = data.playlist;
        songs = data.songs;
        setSong(data.song, data);
    }

    /**
     * reset returns the player to its idle state, which setDataSource needs whether or not a song
     * was loaded before. Downloaded songs play from their local file path, other songs from their
     * stream URL. Preparing starts even when setting the source threw.
     */
    public void setSong(Song song, songData data) {
        this.currentSong = song;
        Globals.currentSong = this.currentSong;
        try {
            mediaPlayer.reset();
            if (song.isDownloaded(DbHelper.getInstance(this))) {
                mediaPlayer.setDataSource(this, Uri.parse(this.currentSong.getFilePath()));
            } else {
                Log.e("tag7", "play:" + song.getStream());
                mediaPlayer.setDataSource(this.currentSong.getStream());
            }
        } catch (Exception e) {
            Log.e("exception", "while seting dataSource :" + e.getMessage());
            e.printStackTrace();
        }
        startPreparing(data);
    }



    /**
     * True between onBind and onUnbind; finish uses it to choose between stopping the service and
     * only pausing.
     */
    public boolean binded = false;

    /**
     * Gives bound clients direct access to this service instance.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final IBinder musicBind = new MusicBinder();

    /**
     * Does nothing when both arguments are null. A non-null list replaces the queue's contents in
     * place, keeping the same list object. The playlist is always overwritten, even with null.
     */
    public void setSongsList(List<Song> songsList , Playlist playList){
        if (songsList==null && playList==null)
            return;

        if (songsList!=null) {
            songs.clear();
            songs.addAll(songsList);
        }

        playlist= playList;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        binded = true;

        return musicBind;
    }


    /**
     * Stops the service once unbound unless it is playing, preparing or failed. Returning false
     * means onRebind will not be called on a later bind.
     */
    @Override
    public boolean onUnbind(Intent intent){
        binded = false;
        if (playerState==PlayerState.idl || playerState==PlayerState.pause || playerState == PlayerState.complete) {
            finish();

        }
        return false;
    }


    /**
     * Any intent with an action is read as a media button intent, and each key-down is counted by
     * manageHeadsetClick; the same intent is then given to the media session. START_STICKY asks
     * the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                manageHeadsetClick();
            }
        }

        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
        return START_STICKY;
    }


    /**
     * Headset click handling is off when this preference holds 0.
     */
    UPref headsetControl = new UPref(Preferences.headsetControl);
    /**
     * Shifts the last three click times one place, dropping the oldest. It starts the polling
     * check only when no check is already pending, so a burst of clicks is judged once.
     */
    private void manageHeadsetClick() {
        if (headsetControl.getIntValue(this)== 0){
            return;
        }


        therdTimeClick = secondTimeClick;
        secondTimeClick = firstTimeClick;
        firstTimeClick = System.currentTimeMillis();

        if (buttonClickHandler==null) {
            waitAndCheckButtonClick();

        }



    }
    public long firstTimeClick;
    public long secondTimeClick;
    public long therdTimeClick;
    Handler buttonClickHandler;

    // Counts headset clicks: one toggles play/pause, two skip forward, three go back
    void waitAndCheckButtonClick(){
        // Every 400 ms it checks whether 300 ms have passed since the last click; if not, it polls
        // again. A gap of more than 300 ms between the last two clicks counts as a single click.
        // Otherwise the clicks at T, T+200 and T+400 give second minus third = 200 < 300, a triple
        // click, so the player goes back. Clicks at T and T+200 after an old click give a large
        // second minus third, a double click, so the player skips forward.
        buttonClickHandler = new Handler();
        buttonClickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();

                if (firstTimeClick + 300 < now){

                    if (firstTimeClick-secondTimeClick > 300){
                        performNormalButtonClickAction();
                    }else if (secondTimeClick- therdTimeClick < 300){
                        previous();
                    }else{
                        next(true);
                    }

                    buttonClickHandler=null;
                }else{
                    waitAndCheckButtonClick();
                }
            }
        } , 400);
    }

    /**
     * From idle it replays the current song through playSong, which clears the error flag and
     * keeps the existing queue.
     */
    void performNormalButtonClickAction(){
        if (playerState == PlayerState.playing){
            pause();
        }else if (playerState == PlayerState.pause){
            play();
        }else if (playerState == PlayerState.idl){
            if (currentSong != null) {
                playSong(new songData(currentSong, playlist, songs));
            }
        }
    }






    public void playSong(songData data) {
        setPlayerData(data);
    }

    /**
     * Copies the playlist's songs into a new list and plays the first one. An empty playlist
     * passes a null song on to setSong.
     */
    public void playSong(Playlist playinglist) {
        List<Song> playingMusicList = new ArrayList<>();
        playingMusicList.clear();
        playingMusicList.addAll(playinglist.songs);

        Song firstSong;
        if (playingMusicList.size() > 0)
            firstSong = playingMusicList.get(0);
        else
            firstSong = null;

        songData thisData = new songData(firstSong, playinglist, playingMusicList);
        playSong(thisData);
    }

    /**
     * Plays one song as a one-item queue with no playlist.
     */
    public void playSong(Song song) {
        List<Song> songsLocal = new ArrayList<>();
        songsLocal.add(song);

        songData thisData = new songData(song , null , songsLocal);
        playSong(thisData);
    }

    /**
     * An empty list is only logged; nothing changes.
     */
    public void playSong(List<Song> songsList) {
        List<Song> playingMusicList = new ArrayList<>();
        playingMusicList.addAll(songsList);


        if (songsList.size() > 0) {
            Song firstSong = songsList.get(0);
            songData thisData = new songData(firstSong , null , playingMusicList);
            playSong(thisData);

        }else{
            Log.e("tag1", "playSong playinglistBtn , playinglistBtn is empty" );
        }
    }


    /**
     * The isPlaying guard makes repeated calls harmless. Focus is requested but its result is not
     * checked before start.
     */
    public void play() {
        if (!mediaPlayer.isPlaying()) {

            requestAudioFocuse();
            mediaPlayer.start();

            setPlayerState(PlayerState.playing);
            showPlayingNotification();
        }
    }

    /**
     * Gives up focus only when actually pausing playing audio.
     */
    public void pause() {
        if (mediaPlayer.isPlaying()) {

            abandonAudioFocuse();
            mediaPlayer.pause();

            setPlayerState(PlayerState.pause);
            showPausedNotification();
        }
    }

    /**
     * ui is true for a user skip and false for automatic advance after completion. With one song
     * or none it falls back to replay, which acts only in the complete state. Repeat mode 2 on an
     * automatic advance repeats the same song. Shuffle preference 1 picks a random index, which
     * can be the current one.
     */
    public void next(boolean ui) {
        int theNextIndex=-1;
        error=false;
        if (songs.size() <=1){
            replay();
            return;
        }
        int repeatMode = Globals.getRepeatPref().getIntValue(this);
        if (repeatMode==2 && !ui) {
            replay();
            return;
        }

        if (Globals.getShufflePref().getIntValue(this) != 1) {

            for (int i = 0; i < songs.size(); i++) {
                // Finds the current song by SongId. If it is not in the queue the index stays -1
                // and nothing is played.
                if (songs.get(i).SongId == currentSong.SongId) {
                    theNextIndex = i;
                    break;
                }
            }

            if (theNextIndex != -1) {
                if (ui){
                    if (theNextIndex < songs.size() - 1)
                        theNextIndex++;
                    else
                        theNextIndex = 0;
                }else {
                    // At the last song, an automatic advance depends on the repeat mode. For
                    // example, with three songs and the current one at index 2, repeat mode 0
                    // wraps to index 0, mode 1 stops, and any other mode replays the song. A user
                    // skip always wraps.
                    if (theNextIndex < songs.size() - 1)
                        theNextIndex++;
                    else {


                     if (repeatMode == 0) {
                        theNextIndex = 0;
                    }else if (repeatMode == 1) {
                        return;
                    } else {
                        replay();
                        return;
                    }
                    }
                }
            }

        } else {
            theNextIndex = (int) (Math.random() * songs.size());

        }

        if (theNextIndex != -1) {
            this.setSong(songs.get(theNextIndex) , new songData( songs.get(theNextIndex) , playlist , songs));
        }
    }

    /**
     * Restarts the current song only once it has completed; in any other state it does nothing.
     */
    public void replay() {
        if (playerState == PlayerState.complete) {
            playSong(new songData( currentSong , playlist , songs));
        }
    }


    /**
     * Mirrors next for user skips: the first song wraps to the last, shuffle picks a random index,
     * and a single-song queue falls back to replay.
     */
    public void previous() {
        int previousIndex = -1;

        if (songs.size() <=1){
            replay();
            return;
        }

        if (Globals.getShufflePref().getIntValue(this) != 1) {

            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).SongId == currentSong.SongId) {
                    previousIndex = i;
                    break;
                }
            }

            if (previousIndex != -1) {
                if (previousIndex == 0) {
                    previousIndex = songs.size() - 1;
                } else {
                    previousIndex--;
                }
            }

        } else {
            previousIndex = (int) (Math.random() * songs.size());

        }

        if (previousIndex != -1) {
            this.setSong(songs.get(previousIndex) , new songData( songs.get(previousIndex) , playlist , songs));
        }
    }

    /**
     * Converts a percentage to milliseconds, e.g. 50 percent of a 200000 ms duration is 100000 ms.
     * It runs only when paused or playing, the states in which the duration is available.
     */
    public void seekTo(int percent) {
        if (playerState == PlayerState.pause || playerState == PlayerState.playing) {
            try {

                int miliSec = (percent * mediaPlayer.getDuration()) / 100;

                mediaPlayer.seekTo(miliSec);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }



    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) return;
                else if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                // Restores full volume after a duck to 0.3.
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time, pause playback
                if (mediaPlayer.isPlaying()) pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, pause playback
                pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer != null) mediaPlayer.setVolume(0.3f, 0.3f);
                break;
        }
    }



    /**
     * Asks for permanent focus and reports whether it was granted; only the session's onPlay uses
     * this result.
     */
    private boolean successfullyRetrievedAudioFocus() {


        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }




    /**
     * These values are passed as the action argument of buildMediaButtonPendingIntent for the
     * notification buttons.
     */
    public int PauseAction=1;
    public int PlayAction=2;
    public int NextAction=3;
    public int PreviousAction=4;

    /**
     * Advertises pause actions while playing and play actions otherwise, with an unknown position
     * and speed 0.
     */
    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE);
        } else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        }
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mMediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
    }


    /**
     * The helper may return null, in which case no notification is shown. Notification id 1 is the
     * same id that onDestroy cancels on older platforms. The compact view shows only the first
     * action, pause.
     */
    private void showPlayingMediaStyleNotification() {

        NotificationCompat.Builder builder = MediaStyleHelper.from(this, mMediaSessionCompat);
        if (builder == null) {
            return;
        }
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_pause, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PauseAction   )));
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_next, "Next",  MediaButtonReceiver.buildMediaButtonPendingIntent(this, NextAction  )));
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_previous, "Previews",  MediaButtonReceiver.buildMediaButtonPendingIntent(this, PreviousAction  )));
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0)
                .setMediaSession(mMediaSessionCompat.getSessionToken()));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        NotificationManagerCompat.from(MusicService.this).notify(1, builder.build());
    }

    /**
     * Holds the one cover load in progress; a new load cancels the previous one.
     */
    Future<Bitmap> coverFuture;

    private void showPausedNotification() {
        setNotification(currentSong.title, currentSong.artist, null);
        startGeneratingNotificationWithBitmap();

    }



    /**
     * Cancels any earlier load, then fetches the current song's image with Ion. When the load
     * finishes, the callback reads currentSong again, sets the notification with the bitmap or, on
     * failure, without one, and clears the future.
     */
    void startGeneratingNotificationWithBitmap(){


        if (coverFuture != null){
            coverFuture.cancel(true);
            coverFuture=null;
        }

        final String imageUrl = currentSong.image;

        String artUri = "";
        if (currentSong.isLocalMusic)
            artUri = ImageUtils.getArtwork(currentSong.AlbumId).toString();





        coverFuture = Ion.with(this)
                .load(currentSong.image)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {

                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (e==null && result!=null){

                            setNotification(currentSong.title, currentSong.artist, result);
                        }else{
                            setNotification(currentSong.title, currentSong.artist, null);
                        }

                        coverFuture = null;

                    }
                });





    }








    /**
     * Shows a text-only notification at once; the cover load then replaces it when it completes.
     */
    private void showPlayingNotification() {


        setNotification(currentSong.title, currentSong.artist, null);
        startGeneratingNotificationWithBitmap();

    }






    public void requestAudioFocuse(){
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }
    public void abandonAudioFocuse(){

        audioManager.abandonAudioFocus(this);
    }

    /**
     * onPlay does nothing unless focus is granted; it then activates the session and publishes the
     * playing state before starting the player. onPause acts only while audio is playing.
     * onPlayFromMediaId only sets the metadata and does not start playback.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            if (!successfullyRetrievedAudioFocus()) {
                return;
            }

            mMediaSessionCompat.setActive(true);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

            showPlayingNotification();
            play();
        }

        @Override
        public void onPause() {
            super.onPause();

            if (mediaPlayer.isPlaying()) {
                pause();
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                showPausedNotification();
            }
        }



        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            initMediaSessionMetadata();
        }
    };

    /**
     * Pauses when the system reports that audio is about to become noisy, as when headphones are
     * unplugged.
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Handle headphones coming unplugged
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                pause();
            }
        }
    };


    private BroadcastReceiver mHeadsetButtonsLickReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };




}
