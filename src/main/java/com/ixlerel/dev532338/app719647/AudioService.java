/*
 * Plays one playlist at a time through a single MediaPlayer that is built anew for each track.
 * Start commands and the player's callbacks lead to playIndex, which releases the old player,
 * prepares the new one asynchronously and starts it in onPrepared. Each change of state, title,
 * track, seek position or error goes out as a local broadcast, and the state is also copied into
 * the playlist. A PLAY that names another playlist fires that playlist's load intent and waits.
 * The static playlistLoaded and playlistExpanded calls then switch to the loaded playlist on the
 * service's handler, while a not-loaded or error broadcast from its manager ends the wait with an
 * error.
 */
package com.ixlerel.dev532338.app719647;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * The playback service: screens bind it (ServiceBinder) and start it with the get…Action()
 * intents. It plays the tracks of the playlist it was given with one MediaPlayer (asset tracks
 * from the playlist's folder, others by their uri), moves on at the end of a track as the
 * playlist's repeat mode and order say, and reports by local broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Stopped also covers a failed or finished track, and Preparing covers both waiting for a
     * playlist load and an asynchronous prepare.
     */
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String PREFIX = "com.ixlerel.dev532338.app719647.";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PREFIX + "extra.PLAYLIST_MANAGER_PREFIX";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    /**
     * A PendingIntent from the sender that asks a playlist manager to load the playlist; it is
     * read only when PLAY names a playlist other than the current one.
     */
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";

    /** The running service, which the playlist managers' static calls reach. */
    private static AudioService instance;

    /** Where the next prepared track starts, in ms; used once. */
    public int resumePosition;
    private boolean autoResume;
    private Playlist playlist;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next release; it guards every use of the player that
     * needs a prepared track (position, duration, seek, saving the resume point).
     */
    private boolean prepared;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    /**
     * Taken from the last start intent that carried PLAYER_TYPE, and sent again with every
     * STATE_CHANGED broadcast.
     */
    private int playerType;
    private Handler handler;
    private LocalBroadcastManager broadcastManager;
    /** A PLAY for another playlist waits here until its manager has loaded it. */
    private String pendingPlaylistId;
    /**
     * The index the waiting PLAY asked for, or -1, which means starting from the loaded playlist's
     * current index.
     */
    private int pendingTrackIndex;
    /**
     * Registered only when the PLAY carried a manager prefix; endWaiting unregisters it.
     */
    private BroadcastReceiver pendingReceiver;

    public String getPlayAction() {
        return PREFIX + "audio.action.PLAY";
    }

    public String getPauseAction() {
        return PREFIX + "audio.action.PAUSE";
    }

    public String getStopAction() {
        return PREFIX + "audio.action.STOP";
    }

    public String getNextAction() {
        return PREFIX + "audio.action.NEXT";
    }

    public String getPreviousAction() {
        return PREFIX + "audio.action.PREVIOUS";
    }

    /** A playlist manager has loaded this playlist. */
    public static void playlistLoaded(Playlist playlist) {
        offer(playlist);
    }

    /** A playlist manager has expanded this playlist. */
    public static void playlistExpanded(Playlist playlist) {
        offer(playlist);
    }

    /**
     * Both callbacks end up here. The switch is posted to the service's handler, so it runs on the
     * thread that created the service rather than on the caller's. If no service is running, the
     * playlist is ignored.
     */
    private static void offer(final Playlist loaded) {
        final AudioService service = instance;
        if (service != null && loaded != null) {
            service.handler.post(new Runnable() {
                public void run() {
                    // For example, a PLAY for track 3 waits with pendingTrackIndex 3, so track 3
                    // plays; with -1 and a loaded current index of -1, Math.max picks 0.
                    int index = service.pendingTrackIndex < 0
                            ? Math.max(loaded.getCurrentIndex(), 0) : service.pendingTrackIndex;
                    // A playlist with another id or a null id is ignored, and so is any playlist
                    // once no wait is pending. An index the loaded list lacks keeps the wait
                    // going, so a later expanded list can still match.
                    if (loaded.id != null && loaded.id.equals(service.pendingPlaylistId)
                            && loaded.isValidIndex(index)) {
                        // The wait ends first, which drops the error receiver, so a late
                        // not-loaded broadcast cannot stop the track that is now starting.
                        service.endWaiting();
                        service.setPlaylist(loaded);
                        service.playIndex(index);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static reference lets playlist managers reach the service without binding; onDestroy
        // clears it only if it still points to this instance.
        instance = this;
        handler = new Handler();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // The player type is read from any start intent that carries it, whatever the action,
        // before the action runs, so the broadcasts that follow already carry the new type.
        if (intent != null && intent.hasExtra(EXTRA_PLAYER_TYPE)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        }
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            // PAUSE while Preparing or Stopped does nothing, and a prepare already in flight still
            // starts playing in onPrepared.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            // NEXT passes MANUAL, where onCompletion passes AUTOMATIC, so the playlist decides by
            // the cause of the advance; playIndex ignores any invalid index that comes back.
            if (playlist != null) {
                playIndex(playlist.next(Playlist.AdvanceMode.MANUAL));
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null) {
                playIndex(playlist.previous());
            }
        }
        // START_NOT_STICKY means the system does not restart a killed service just to redeliver,
        // but a null intent is still handled above.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters any wait receiver and frees the player before the static reference is
        // dropped.
        endWaiting();
        releasePlayer();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Without TRACK_INDEX, the current track; a paused current track resumes. */
    private void play(Intent intent) {
        // A TRACK_INDEX of -1 means no index was given.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // Only a PLAY that names a playlist other than the current one waits; without PLAYLIST_ID
        // the current playlist is used, and with no playlist at all nothing happens.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            waitForPlaylist(intent, playlistId, index);
            return;
        }
        if (playlist == null) {
            return;
        }
        if (index < 0) {
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        // Only a paused track at the same index resumes. For example, if track 2 is paused, a PLAY
        // for index 2 resumes it, while a PLAY for index 5 prepares track 5 from the start.
        if (state == PlaybackState.Paused && playlist.isCurrentIndex(index)) {
            player.start();
            setState(PlaybackState.Playing);
        } else {
            playIndex(index);
        }
    }

    /** Asks the playlist's manager to load it (PLAYLIST_LOAD_INTENT); playlistLoaded plays on. */
    private void waitForPlaylist(Intent intent, String playlistId, int index) {
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        String managerPrefix = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX);
        // The old track stops and any earlier wait is dropped before the new one is recorded, so
        // only the latest PLAY is pending.
        releasePlayer();
        endWaiting();
        pendingPlaylistId = playlistId;
        pendingTrackIndex = index;
        setNowPlayingText(intent.getStringExtra(EXTRA_TITLE));
        // setState still copies the state into the old playlist object, which stays current until
        // the loaded one arrives.
        setState(PlaybackState.Preparing);
        // Without a manager prefix, no broadcast can end the wait; only a failed send does.
        if (managerPrefix != null) {
            pendingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent broadcast) {
                    notLoaded();
                }
            };
            IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(managerPrefix + "broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastManager.registerReceiver(pendingReceiver, filter);
        }
        try {
            // A missing load intent takes the same path as a cancelled one, into notLoaded.
            if (loadIntent == null) {
                throw new PendingIntent.CanceledException("No PLAYLIST_LOAD_INTENT");
            }
            loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            notLoaded();
        }
    }

    private void notLoaded() {
        endWaiting();
        setState(PlaybackState.Stopped);
        broadcastError(getString(R.string.audio_error_playlist_not_loaded));
    }

    /**
     * Clears the pending id even when no receiver is registered, which is what makes offer ignore
     * playlists once no wait is pending.
     */
    private void endWaiting() {
        pendingPlaylistId = null;
        if (pendingReceiver != null) {
            broadcastManager.unregisterReceiver(pendingReceiver);
            pendingReceiver = null;
        }
    }

    /**
     * With no playlist or an invalid index, the current player is left untouched.
     */
    private void playIndex(int index) {
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        // The old player is released first, so at most one MediaPlayer exists and prepared stays
        // false until the new one is ready.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // The title falls back to the uri when it is null or empty.
        setNowPlayingText(currentItem.title != null && currentItem.title.length() > 0 ? currentItem.title : currentItem.uri);
        // TRACK_CHANGED goes out before preparing, so it also fires for a track that then fails.
        Intent trackChanged = new Intent(PREFIX + "broadcast.TRACK_CHANGED");
        trackChanged.putExtra(EXTRA_TRACK_INDEX, index);
        trackChanged.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        send(trackChanged);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            // Asset uris are opened by byte range from the playlist's asset folder; other uris are
            // given to the player unchanged.
            if (currentItem.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(Playlist.assetPath(playlist.folder, currentItem.uri));
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // Closing right after setDataSource is enough, because the player has already
                    // taken what it needs from the descriptor.
                    fd.close();
                }
            } else {
                player.setDataSource(currentItem.uri);
            }
            setState(PlaybackState.Preparing);
            // prepareAsync returns at once; onPrepared or onError follows in a later callback.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            failed();
        }
    }

    private void failed() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        broadcastError(getString(R.string.audio_error_playing, nowPlayingText));
    }

    private void stop() {
        endWaiting();
        // The position is kept only when autoResume is on and the player is prepared. The next
        // onPrepared uses it for whichever track plays next: stopped at 42000 ms, the next
        // prepared track starts at 42000.
        if (autoResume && prepared) {
            resumePosition = player.getCurrentPosition();
        }
        releasePlayer();
        setState(PlaybackState.Stopped);
        // stopSelf ends only the started state; the service stays alive while screens remain
        // bound.
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // The resume position is applied once and then reset to zero, so later tracks start from
        // the beginning.
        if (resumePosition > 0) {
            mediaPlayer.seekTo(resumePosition);
            resumePosition = 0;
        }
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // AUTOMATIC lets the playlist apply its repeat mode and order. A negative index ends
        // playback without stopping the service.
        int next = playlist != null ? playlist.next(Playlist.AdvanceMode.AUTOMATIC) : -1;
        if (next >= 0) {
            playIndex(next);
        } else {
            releasePlayer();
            setState(PlaybackState.Stopped);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        failed();
        // Returning true marks the error as handled, so onCompletion is not called afterwards.
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        // The state is copied into the playlist so anyone holding the playlist can read it without
        // the service.
        if (playlist != null) {
            playlist.state = newState;
        }
        Intent intent = new Intent(PREFIX + "broadcast.STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        send(intent);
    }

    private void setNowPlayingText(String text) {
        // Null becomes an empty string, so getNowPlayingText never returns null.
        nowPlayingText = text != null ? text : "";
        Intent intent = new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", nowPlayingText);
        send(intent);
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(PREFIX + "broadcast.ERROR");
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        send(intent);
    }

    private void send(Intent intent) {
        // Because every broadcast carries CATEGORY_DEFAULT, a receiver's filter must include that
        // category to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The service's own repeat mode is not copied into the new playlist; once a playlist is set,
     * getRepeatMode reads the playlist's mode.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Playing a remote track from the network. */
    public boolean isStreaming() {
        return player != null && currentItem != null && currentItem.isRemote();
    }

    /** In ms, or -1 with no prepared track. */
    public int getCurrentPosition() {
        // A prepared track implies a non-null player, because releasePlayer clears both together.
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** In ms, or -1 with no prepared track. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        // Before a track is prepared the seek is dropped, and no POSITION_CHANGED broadcast is
        // sent.
        if (prepared) {
            player.seekTo(position);
            Intent intent = new Intent(PREFIX + "broadcast.POSITION_CHANGED");
            intent.putExtra(PREFIX + "extra.SEEK_POSITION", position);
            send(intent);
        }
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** On: STOP keeps the position in resumePosition, so the next PLAY starts there. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public Playlist.RepeatMode getRepeatMode() {
        // The service's own field is used only while no playlist is set.
        return playlist != null ? playlist.repeatMode : repeatMode;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.PlaylistOrder getPlaylistOrder() {
        // Falls back to SEQUENTIAL when no playlist is set.
        return playlist != null ? playlist.order : Playlist.PlaylistOrder.SEQUENTIAL;
    }
}
