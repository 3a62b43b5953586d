/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and keeps the result in a static field, EXPAND builds a fuller playlist from that
 * field plus four string-array resources and can chain into a save, and SAVE writes the field's
 * playlist to a file. Each outcome goes out as a local broadcast. Each status change is also
 * committed to shared preferences, so other components can poll progress through readStatus and
 * the is-helpers. CANCEL is caught in onStartCommand on the main thread and flags the running
 * loader or expander, and the worker checks those flags after each step. EXPAND and SAVE only work
 * after a LOAD or EXPAND has filled the static playlist in the same process.
 */
package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589472919_50dadcf5cf_PlaylistManager extends IntentService {
    /**
     * Obtained in onCreate, which runs before any intent reaches onHandleIntent, so every
     * broadcast helper below can rely on it.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy read or write the service state on the main
     * thread while onHandleIntent runs on the worker thread; setStatus keeps this field and the
     * stored preference in step.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only CANCEL sets this and nothing resets it, so once set, every LOAD or EXPAND later handled
     * by this service instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and each save, so it always refers to the most recent reader or writer
     * that cancellation and onDestroy can reach.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Holds in memory only the last loaded/expanded playlist for fast access in the activity.
     */
    private static Playlist loadedPlaylist;
    /**
     * The field is static, so it outlives a single service instance within the process; EXPAND and
     * SAVE read it, while a successful LOAD or EXPAND replaces it.
     */
    static void setLoadedPlaylist(Playlist playlist) { loadedPlaylist = playlist; }
    static Playlist getLoadedPlaylist() { return loadedPlaylist; }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1589472919_50dadcf5cf_PlaylistManager() {
        super("Audioplayer_1589472919_50dadcf5cf_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Prepare the LocalBroadcastManager, used to send local broadcasts.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * onDestroy can run while the worker thread is still inside read or expand, for example after
     * stopSelf() from CANCEL; marking them cancelled makes the checks in onHandleIntent drop the
     * result instead of broadcasting it. The expander is cancelled whatever the status is.
     */
    @Override
    public void onDestroy() {
        // The loader is not cancelled while the PlaylistManager service is SAVING.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    // CANCEL is handled here, outside the queue of onHandleIntent().
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and it reaches onHandleIntent later,
        // where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age defaults to 86400000 ms, which is 24 hours;
                // createLoadIntent passes 0, which turns the age check in loadPlaylist off.
                final long timeout = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

                // A missing filename gives an error broadcast without a filename extra; an empty
                // one gives an error broadcast whose filename extra is empty.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // Null here means stale, not found, an IO error, or a read that the loader flagged
                // as cancelled or failed; in those last two cases the status stays LOADING.
                Playlist list = loadPlaylist(filename, timeout);

                // Abort if a cancel was requested while loading.
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // The broadcast carries the status name, so receivers can tell STALE, NOT_FOUND
                // and ERROR_LOADING apart.
                if (list == null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcast);
                }
                else {
                    // Keep the loaded playlist in the static field
                    setLoadedPlaylist(list);
                    // Finally send the broadcast with the newly loaded playlist ID.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, list.id);
                    localBroadcastManager.sendBroadcast(broadcast);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                String broadcastedPlaylistId = null;

                final Playlist list = getLoadedPlaylist();
                // For example, a fresh process in which no LOAD has succeeded yet.
                if (list == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }

                // The loaded playlist's ID is used for error broadcasting.
                broadcastedPlaylistId = list.id;

                /*
                 * Parameters from the Intent
                 */
                final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String path = intent.getStringExtra(EXTRA_FILENAME);
                // Example: with a null path, "".equals(null) is false, so the save extra is
                // honoured and willSave can be true; savePlaylist then reports ERROR_SAVING for
                // the null filename. Only an empty path forces false.
                final boolean willSave = (!"".equals(path))
                        ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                        : false;

                // This "if" is similar to the one after loading.
                Playlist expanded = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, list.id);
                    return;
                }
                else {
                    /*
                     * Expand values as string arrays from the resources
                     */
                    if (list != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before expand() runs, so CANCEL or onDestroy on
                            // the main thread can cancel this expansion while it is in progress.
                            expander = new Playlist.PlaylistExpander(list.id, list.name);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);

                                /*
                                 * Copy the loaded playlist's settings into the expander,
                                 * then output an expanded Playlist.
                                 */
                                expander.title = list.title;
                                expander.artist = list.artist;
                                expander.album = list.album;
                                expander.artwork = list.artwork;
                                expander.folder = list.folder;
                                // Gives the expander the service as its context.
                                expander.context = this;
                                expanded = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }
                }

                // Check if the expander has been cancelled
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, broadcastedPlaylistId);
                    return;
                }

                if (expanded == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, broadcastedPlaylistId);
                }
                else {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Notify the audio service with the expanded playlist.
                    AudioService.playlistExpanded(expanded);

                    if (expanded != null) {
                        // Replaces the loaded playlist with the expanded one.
                        setLoadedPlaylist(expanded);

                        // Broadcast the expanded playlist's ID
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }

                    // Request saving
                    if (willSave) savePlaylist(expanded, path);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                final Playlist list = getLoadedPlaylist();
                final String path = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist was last loaded or expanded; if there is none,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(list, path);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // CANCEL is handled in onStartCommand().
            }
        }
    }

    /**
     * Handle action LOAD in the provided background thread with the provided
     * parameters.
     */
    private Playlist loadPlaylist(String filename, long timeout) {
        Playlist list = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so the time the read takes does not count
                // toward the age.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with a timeout of 86400000 and a timestamp 90000000 ms before now,
                    // the age of 90000000 exceeds the timeout, so the status becomes STALE and
                    // null is returned. A timestamp in the future gives a negative age and is also
                    // treated as stale.
                    long ageMillis = now - loader.timestamp;
                    if (timeout > 0 && (ageMillis < 0
                            || ageMillis > timeout)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        list = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(list);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return list;
    }

    /*
     * Handle action SAVE in the provided background thread with the provided
     * parameters.
     */
    private void savePlaylist(Playlist list, String filename) {
        if (list == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        // Sets SAVING again because the chained save from EXPAND arrives here with the status
        // still EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(list);
        if (loader != null) {
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
            }
        }
    }

    /*
     * Various utility methods
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatusPreference(PREF_KEY_STATUS, status);
    }

    /*
     * Preferences
     */
    private void storeStatusPreference(String key, PlaylistStatus status) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = getSharedPreferences(PREF_NAME, 0);
        if (sp == null) return;
        SharedPreferences.Editor spe = sp.edit();
        if (spe == null) return;

        spe.putString(key, status.name());
        // commit() writes synchronously, which is acceptable on the worker thread and makes the
        // new status visible to readStatus before the following broadcast is sent.
        spe.commit();
    }

    /**
     * Returns UNKNOWN when no status was ever stored; Enum.valueOf throws IllegalArgumentException
     * if the stored string is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, 0);
        if (sp != null) {
            if (sp.contains(PREF_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(sp.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }
    /**
     * These helpers read the persisted status rather than the instance field, so they work from
     * any component, even when the service is not running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Utility method to create the intent for the LOAD action
     * @param filename The name of the file to load
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        // The max age of 0 disables the staleness check, so a LOAD started through this intent
        // never reports STALE.
        Intent i = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1589472919_50dadcf5cf_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Constants
     */
    private static final String PREF_NAME = "com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * The actions and broadcasts share a prefix derived from the preference name, while the extra
     * keys use a separate literal prefix.
     */
    private static final String ACTION_PREFIX = PREF_NAME + ".";
    public static String getActionPrefix() { return ACTION_PREFIX; }
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String EXTRA_FILENAME = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Sent only after write() returns without an exception.
     */
    private void sendSavedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Dispatches an error broadcast with the proper Extras set.
     * @param filename The filename that the error is related to
     * @param playlistId The playlistId that the error is related to
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcast);
    }
}
