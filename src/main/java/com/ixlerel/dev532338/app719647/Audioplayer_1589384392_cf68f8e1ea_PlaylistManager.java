/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. onHandleIntent dispatches on the intent
 * action and drives a PlaylistLoader or PlaylistExpander. Each step goes through setStatus, which
 * updates the volatile field and commits the value to private SharedPreferences, so the static
 * getStatus helpers can read it from anywhere. The static currentPlaylist passes results between
 * requests: a successful load or expand stores it, and a later expand or save reads it. Cancel
 * intents are caught in onStartCommand so they take effect while work is running.
 */
package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589384392_cf68f8e1ea_PlaylistManager extends IntentService {
    /**
     * The action and broadcast constants built from this are private, so getPrefix is the only
     * public way to reach this string.
     */
    private static final String PREFIX = "com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.";
    // Extras use a shorter prefix than actions and broadcasts.
    private static final String EXTRA_PREFIX = "com.ixlerel.dev532338.app719647.PlaylistManager.";
    /**
     * saveStatus and getStatus must both name this file, or the stored status is invisible to
     * readers.
     */
    private static final String STATUS_FILE = "com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager";

    private static final String ACTION_LOAD =
            PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND =
            PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE =
            PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL =
            PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_SAVED =
            PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_EXPANDED =
            PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ERROR =
            PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * Value is in milliseconds; zero or a negative value turns off the staleness check in
     * loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * The only key in STATUS_FILE; it holds the enum name, not its ordinal.
     */
    private static final String STATUS_KEY = "STATUS";




    /**
     * Shared with callers through the static accessors; EXPAND and SAVE act on whatever it holds
     * when the request is handled, so a load or expand must have succeeded first.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and checked by LOAD and EXPAND; nothing in this class sets it back to
     * false.
     */
    private volatile boolean cancelled;



    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, and onCreate runs before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }



    public Audioplayer_1589384392_cf68f8e1ea_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1589384392_cf68f8e1ea_PlaylistManager");
    }


    @Override
    public void onDestroy() {
        // While SAVING, the loader field holds the writer created by savePlaylist, so it is left
        // alone; otherwise a pending or running read is marked cancelled. A running or pending
        // expander is cancelled in every status.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled here, before they get queued behind running work.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The loader and expander are flagged directly so the worker sees the cancel
                // mid-task rather than after the current job.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        // Cancel intents are still passed on and queued; when one reaches onHandleIntent, no
        // branch matches it and it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Resources res;
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);

                // Defaults to one day.
                final long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                Playlist playlist = null;
                // A null or empty filename skips the read and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation wins over the result: even a playlist that loaded is dropped
                    // and reported as an error with CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // Reaching here means loadPlaylist returned null: status is STALE,
                        // NOT_FOUND or ERROR_LOADING, or still LOADING when the loader failed
                        // without throwing, and the broadcast carries it.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist there is nothing to expand, so the request fails with
                // ERROR_EXPANDING and no id.
                Playlist source = currentPlaylist;
                String playlistId = null;
                if (source != null) {
                    playlistId = source.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // All four ids default to 0 when absent, and each is read below as a string array
                // resource, so callers must supply every one.
                final int filenamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean save = false;
                // A null filename passes this test, so the flag can still be true; savePlaylist
                // then rejects the null name. For example, null filename with the flag set gives
                // EXPANDED followed by an ERROR_SAVING broadcast.
                if (!"".equals(filename)) {
                    save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                Playlist playlist = null;
                if (cancelled) {
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source.id);
                    return;
                } else if (source != null && (res = getResources()) != null) {
                    // A new expander is made for each request and kept in the field so a cancel on
                    // the main thread can reach it.
                    expander = new Playlist.PlaylistExpander(source.id, source.name);
                    if (expander != null) {
                        String[] titles = res.getStringArray(titlesResId);
                        String[] comments = res.getStringArray(descriptionsResId);

                        String[] localFiles = res.getStringArray(filenamesResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        expander.folder = source.folder;
                        expander.title = source.title;
                        expander.artist = source.artist;
                        expander.album = source.album;
                        expander.artwork = source.artwork;
                        expander.context = this;
                        // The descriptions array is passed in the comments position; the arrays go
                        // in as files, titles, comments, track types.
                        playlist = expander.expand(localFiles, titles, comments, trackTypes).getPlaylist();
                    }
                }
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // Order matters: status becomes EXPANDED, AudioService gets the playlist, then
                // broadcastPlaylistExpanded makes it current, so a save requested afterwards
                // writes the expanded list.
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the expanded playlist.
                    AudioService.playlistExpanded(playlist);
                    if (playlist != null) {
                        broadcastPlaylistExpanded(playlist);
                    }
                    if (save) {
                        // Saving runs after the expanded broadcast, so receivers see EXPANDED
                        // before SAVING and SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, source.id);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist makes savePlaylist report ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Returns a playlist only when the file was read and is fresh; every other outcome returns
     * null, with the reason left in status. On success AudioService also receives the playlist,
     * and the caller makes it current through broadcastPlaylistLoaded.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // The start time is taken before the read, so time spent reading does not count
                // toward the file's age.
                long start = System.currentTimeMillis();
                loader.read(this, fileName);
                if (loader.isCancelled() || loader.hasFailed()) {
                    return playlist;
                }
                // Example with the one-day default of 86,400,000: start 100,000,000 and timestamp
                // 20,000,000 give 80,000,000, so FRESH; timestamp 10,000,000 gives 90,000,000, so
                // STALE.
                long elapsed = start - loader.timestamp;

                // A playlist older than maxAge, or dated in the future, counts as stale.
                if (maxAge > 0L && (elapsed < 0L || elapsed >  maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.playlistLoaded(playlist);
                }

            } catch (FileNotFoundException ffe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a new loader wrapping the playlist; that loader replaces the field, which is
     * why onDestroy skips cancelling it while SAVING. Both success and failure send a broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus( PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.write(this, filename);
            setStatus( PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus( PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every change is persisted at once, so the stored value tracks each step, including
     * intermediate ones such as LOADING.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(STATUS_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so any getStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored. valueOf throws IllegalArgumentException if the
     * stored name matches no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(STATUS_FILE, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                String statusName = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean result = (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
        return result;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as loading here.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING also makes this true.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check, so any readable file loads as FRESH
        // whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes current before the broadcast is sent, so a receiver reading
            // getCurrentPlaylist sees it.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status explains why nothing loaded, for example NOT_FOUND or STALE.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }



    /**
     * Always carries the status name; filename and playlist id are added only when non-null, so
     * receivers must allow either to be absent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    public static String getPrefix() {
        return PREFIX;
    }

}
