/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. A load reads a file through PlaylistLoader
 * and accepts it only if its timestamp is within the requested age. An expand builds a new
 * playlist from the in-memory current playlist plus four string-array resources via
 * PlaylistExpander, and can save it afterwards; a save writes the current playlist to a file. The
 * current playlist lives in a static field shared across requests, so an expand or save needs an
 * earlier successful load or expand. Status changes are persisted to private shared preferences,
 * which the static is... helpers read, and a cancel intent is acted on at once in onStartCommand
 * rather than waiting in the queue.
 */
package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev532338.app719647.Playlist.PlaylistExpander;
import com.ixlerel.dev532338.app719647.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589767554_cd8929ff4f_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names all start with the getActionPrefix() string; that static method
     * is called during class initialisation, so it must not depend on instance state.
     */
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * BROADCAST_ERROR carries EXTRA_STATUS with the failing status and, when known, the filename
     * or playlist id; NOT_LOADED is sent instead when a load ends without a playlist but without
     * an error broadcast.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    // intent extras
    private static final String EXTRA_PREFIX = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.";
    /**
     * When EXTRA_MAX_AGE_MILLISECS is absent the limit is one day; zero or a negative value
     * disables the age check, as createLoadIntent does.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * These four extras are string-array resource ids read by the expand action; each defaults to
     * 0 when missing, so all four must be supplied for getStringArray to find the arrays.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // shared preferences
    private static final String SHARED_PREF_NAME = "com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f.PlaylistManager";
    /**
     * Stores the PlaylistStatus enum name, which readStatus parses back with valueOf.
     */
    private static final String SHARED_PREF_KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives a single intent and a single service instance within the
     * process; LOAD and EXPAND replace it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread by a cancel intent and never reset, so any LOAD or EXPAND that this
     * instance handles afterwards reports a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Holds the latest loader so the main thread can cancel it; both loadPlaylist and savePlaylist
     * replace it.
     */
    private volatile PlaylistLoader loader;

    private volatile PlaylistExpander expander;

    private LocalBroadcastManager localBroadcastManager;


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1589767554_cd8929ff4f_PlaylistManager() {
        super("Audioplayer_1589767554_cd8929ff4f_PlaylistManager");
    }

    @Override public void onCreate() {
        super.onCreate();
        // Obtained here because onHandleIntent, which sends all broadcasts, only runs after
        // onCreate.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish when the service is destroyed, while a pending or
        // running load is cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called on the main thread to send intent to service; happens
     * before intent is queued for handling by worker thread.
     *
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null, so it is checked before its action is read.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Cancel is handled here, on the main thread, because queued intents run one after
                // another and a cancel waiting behind a long load would otherwise only run once
                // that load had finished.
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no start id asks the service to stop, which leads to onDestroy
                // and its own cancellation of the workers.
                stopSelf();
            }
        }

        // The superclass queues every intent, cancel included; the cancel then reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles intents sent to startService() on a worker thread.
     * Stops the service after the last request has been handled.
     *
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String filename;
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any check so that isLoadingOrExpanding reports true
                // for the whole read.
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: with no extra the limit is 86,400,000 ms, so a playlist stamped 25
                // hours before the read comes back STALE.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000L); // one day

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked before the result, so a playlist read just before a
                // cancel is neither made current nor broadcast, even though loadPlaylist may
                // already have set FRESH.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                } else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) { // save in RAM
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist becomes current before the broadcast so that receivers can
                        // fetch it with getCurrentPlaylist().
                        Audioplayer_1589767554_cd8929ff4f_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }

                } else {
                    // The status comes from loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING. It is
                    // still LOADING if the loader failed without throwing.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int types = 0;
                String[] fileStrings;
                String[] titleStrings;
                String[] descStrings;
                String[] typeStrings;

                Playlist playlist = null;
                Playlist currentPlaylist = getCurrentPlaylist();

                // An EXPAND before any successful LOAD or EXPAND fails here with ERROR_EXPANDING
                // and an error broadcast without filename or id.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                playlistId = currentPlaylist.id;

                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off saving after expansion; a null filename does not,
                // but savePlaylist then rejects it and reports ERROR_SAVING.
                boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (currentPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander is stored in the field before expand runs so that a cancel
                        // arriving on the main thread can reach it.
                        expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if (expander != null) {
                            fileStrings = res.getStringArray(filesResId);
                            titleStrings = res.getStringArray(titlesResId);
                            descStrings = res.getStringArray(descriptionsResId);
                            typeStrings = res.getStringArray(types);

                            expander.title = currentPlaylist.title;
                            expander.artist = currentPlaylist.artist;
                            expander.folder = currentPlaylist.folder;
                            expander.album = currentPlaylist.album;
                            expander.artwork = currentPlaylist.artwork;
                            expander.context = this;
                            playlist = expander.expand(fileStrings, titleStrings, descStrings, typeStrings).getPlaylist();
                        }
                    }
                }

                // As in the load path, cancellation wins over a result, so an expanded playlist
                // from a cancelled expander is dropped.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);

                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before the playlist becomes current and before any
                    // save.
                    AudioService.playlistExpanded(playlist);

                    if (playlist != null) { // save in RAM
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1589767554_cd8929ff4f_PlaylistManager.setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }

                    if (saveAfterExpanding) {
                        // savePlaylist changes the status to SAVED or ERROR_SAVING and sends its
                        // own broadcast, so one EXPAND can produce both an EXPANDED and a SAVED
                        // broadcast.
                        savePlaylist(playlist, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(Audioplayer_1589767554_cd8929ff4f_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // already handled in onStartCommand()
            }
        }
    }

    /**
     * Returns a playlist only if the read was neither cancelled nor failed and passed the age
     * check; a FileNotFoundException becomes NOT_FOUND, any other IOException becomes
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the read, so time spent reading does not count toward
                // the playlist's age.
                final long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long ageMillis = now - loader.timestamp;
                    // A timestamp in the future gives a negative age and is also stale. Example: a
                    // limit of 3,600,000 and a timestamp 7,200,000 ms before now give an age of
                    // 7,200,000, which is over the limit, so STALE; a limit of 0 accepts any age.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        // we got a valid playlist, but it is too old
                        setStatus(PlaylistStatus.STALE);

                    } else {
                        // ok, playlist is fresh enough
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the fresh playlist here, before onHandleIntent
                        // checks for cancellation.
                        AudioService.playlistLoaded(playlist);

                    }
                }

            } catch (FileNotFoundException e) {
                // playlist not yet created
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A successful write sets SAVED, broadcasts, and returns early; a null playlist, a null or
     * empty filename, or an IOException falls through to ERROR_SAVING and an error broadcast with
     * the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now wraps the playlist being written; onDestroy leaves it running
            // because the status is SAVING.
            loader = new PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each status change goes through here so that the stored preference follows the field.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatusPreference(SHARED_PREF_KEY_STATUS, status);
    }

    private void saveStatusPreference(String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            if (ed != null) {
                ed.putString(key, value.name());
                // commit() writes synchronously, so the new status is stored before the worker
                // moves on.
                ed.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(SHARED_PREF_KEY_STATUS)) {
                String name = sharedPreferences.getString(SHARED_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(name);
            }
        }

        return result;
    }

    /**
     * Whether the playlist manager is currently expanding a playlist.
     *
     * @return true if the playlist manager is currently expanding a playlist
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Whether the playlist manager is currently loading or expanding a playlist.
     *
     * @return true if the playlist manager is currently loading or expanding a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Whether the playlist manager is currently saving or expanding a playlist.
     *
     * @return true if the playlist manager is currently saving or expanding a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1589767554_cd8929ff4f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // loadPlaylist only checks age when the limit is greater than 0, so with 0 any readable
        // playlist file is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // no maximum age

        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS is taken from the current status, so callers set the failing status before
        // calling this method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f.PlaylistManager.";
    }
}
