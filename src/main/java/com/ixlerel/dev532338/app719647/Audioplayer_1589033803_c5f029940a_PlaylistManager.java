/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the action. A
 * load reads a saved file through a PlaylistLoader and checks its age. An expand builds a fuller
 * playlist from four string-array resources through a PlaylistExpander. A save writes the current
 * playlist back through a new loader. The static currentPlaylist is shared state: a successful
 * load or expand replaces it, and expand and save read it as input. Every status change is also
 * written to private SharedPreferences, so the static readStatus helpers can report progress to
 * other components. A cancel request is caught in onStartCommand on the main thread, before it is
 * queued, and it flags whichever loader or expander the fields hold.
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

public class Audioplayer_1589033803_c5f029940a_PlaylistManager extends IntentService {

    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread by a cancel request and read on the worker thread, hence volatile.
     * Its only assignment sets it to true, so after a cancel every later load or expand in this
     * service instance reports as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last value given to setStatus. broadcastError and the not-loaded broadcast send its name, so
     * each path sets it before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader of the most recent load or save, replaced by each one. Cancel requests and onDestroy
     * mark it CANCELLED through its state field.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Last loaded or expanded playlist, shared by every instance and by other classes through the
     * static accessors. Expand and save take it as their input.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1589033803_c5f029940a_PlaylistManager() {
        // The name passed to super becomes the name of the IntentService worker thread.
        super("Audioplayer_1589033803_c5f029940a_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any request is handled, since every broadcast below goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is writing the current playlist and is left to finish.
        // Otherwise a pending or running load is marked cancelled. The expander is cancelled in
        // either case.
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so the cancel reaches work
        // already in progress instead of waiting behind it. The intent still goes on to super
        // afterwards, and onHandleIntent ignores it when its turn comes.
        if (intent != null && (ACTION_CANCEL).equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, a saved playlist older than one day counts as stale.
                // createLoadIntent passes 0, which loadPlaylist treats as no age limit.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                // A null or empty filename never reaches the loader and is reported as
                // ERROR_LOADING.
                if (filename != null && !("").equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loadPlaylist returns, so a cancel that arrived during the read
                    // wins even when the loader produced a playlist.
                    if (cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before sending, so a receiver that calls
                                // getCurrentPlaylist on delivery finds the playlist whose id the
                                // broadcast carries.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadedIntent);
                            }
                        } else {
                            // Reached when loadPlaylist returns null without a cancel. The status
                            // extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING, or
                            // still LOADING when the loader reported failure without throwing.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the current playlist, not from anything in the
                // intent. With none, ERROR_EXPANDING is broadcast with neither a filename nor an
                // id.
                Playlist inputPlaylist = currentPlaylist;
                Playlist playlist = null;
                if (inputPlaylist != null) {
                    String playlistId = inputPlaylist.id;
                    // All four ids must name string-array resources. A missing extra leaves 0,
                    // which getStringArray cannot resolve.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag plus a filename that is not empty. A null
                    // filename passes this check, but savePlaylist then rejects it and broadcasts
                    // ERROR_SAVING.
                    boolean saveAfter = !("").equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel seen before the expander exists ends the request here, since there
                    // is nothing yet to cancel.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.id);
                        return;
                    } else {
                        if (inputPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander goes into the field before expanding, so a cancel
                                // request from the main thread can reach it while expand runs.
                                expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
                                if (expander != null) {
                                    String[] filenames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] artistTitles = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    expander.title = inputPlaylist.title;
                                    expander.artist = inputPlaylist.artist;
                                    expander.album = inputPlaylist.album;
                                    expander.artwork = inputPlaylist.artwork;
                                    expander.folder = inputPlaylist.folder;
                                    expander.context = this;

                                    // The result of expand is read at once through getPlaylist. It
                                    // is null when expansion produced nothing, which is reported
                                    // as ERROR_EXPANDING below.
                                    playlist = expander.expand(filenames, titles, artistTitles, trackTypes).getPlaylist();
                                }
                            }
                        }
                    }
                    // Cancellation is checked first, so a playlist built by a cancelled expander
                    // is neither published nor saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, before
                        // currentPlaylist is replaced.
                        AudioService.playlistExpanded(playlist);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with a load, currentPlaylist is replaced before the broadcast
                            // goes out.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs in this same request, after the expanded broadcast. It
                        // sets its own SAVING status, then SAVED or ERROR_SAVING.
                        if (saveAfter) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when this request's turn comes, which may be
                // one set by an earlier queued load or expand.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only if the loader neither failed nor was cancelled and the saved
     * timestamp is within the age limit. Otherwise it returns null and leaves the status as STALE,
     * NOT_FOUND, ERROR_LOADING or unchanged. The new loader replaces the field, so cancel requests
     * target this read.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is taken before reading, so time spent reading does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // With the default limit of 86,400,000 ms, a timestamp 90,000,000 ms before
                    // now gives ageDiff 90,000,000 and is stale. A timestamp later than now gives
                    // a negative ageDiff and is stale too, unless the limit is non-positive.
                    long ageDiff = now - loader.timestamp;
                    // a non-positive max age accepts a saved playlist of any age
                    if (maxAgeMillis <= 0 || (ageDiff >= 0 && ageDiff <= maxAgeMillis)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent checks for cancellation
                        // and before currentPlaylist is replaced.
                        AudioService.playlistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a new loader built from the playlist; on success it sets SAVED and broadcasts
     * the filename. A null playlist, a null or empty filename, or an IOException each end in
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !("").equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now holds this writer, and because the status is SAVING, onDestroy
            // does not mark it cancelled.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                boolean saved = false;
                try {
                    loader.write(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException ex) {
                    saved = false;
                    ex.printStackTrace();
                }
                // Only a completed write returns early. Every other path falls through to the
                // shared error report below.
                if (saved) {
                    return;
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory status and persists it. commit writes synchronously, so readStatus in
     * another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus value) {
        final String key = "STATUS";
        status = value;
        persistStatus(key, status);
    }

    private void persistStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns the status last persisted by any instance, or UNKNOWN when nothing is stored. The
     * value outlives the service, so it reports the last state reached, not whether work is
     * running now.
     */
    static PlaylistStatus readStatus(ContextWrapper serviceContext) {
        final String key = "STATUS";
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = serviceContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings == null) {
            return retval;
        } else {
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant. persistStatus only ever stores constant names.
            return settings.contains(key) ? PlaylistStatus.valueOf(settings.getString(key, PlaylistStatus.UNKNOWN.name())) : retval;
        }
    }

    static boolean isExpanding(ContextWrapper serviceContext) {
        return readStatus(serviceContext) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper serviceContext) {
        PlaylistStatus currentStatus = readStatus(serviceContext);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper serviceContext) {
        PlaylistStatus currentStatus = readStatus(serviceContext);
        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * A max age of 0 makes the load accept the saved playlist however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589033803_c5f029940a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * Each error broadcast carries the current status name, so receivers can tell which step
     * failed and why. The filename and playlist id are added only when they are known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Action and broadcast names are built from this prefix, while the EXTRA names use a separate
     * fixed prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev532338.app719647.Audioplayer_1589033803_c5f029940a.PlaylistManager.";
    }

    private static final String PREFERENCES_NAME = "com.ixlerel.dev532338.app719647.Audioplayer_1589033803_c5f029940a.PlaylistManager";

    static final String EXTRA_FILENAME = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME";

    static final String BROADCAST_ERROR = String.format(getActionPrefix() + "broadcast.ERROR");
    static final String BROADCAST_PLAYLIST_LOADED = String.format(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
    static final String BROADCAST_PLAYLIST_NOT_LOADED = String.format(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
    static final String BROADCAST_PLAYLIST_SAVED = String.format(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    static final String BROADCAST_PLAYLIST_EXPANDED = String.format(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");

    /**
     * The action names are private, so other classes build requests through helpers such as
     * createLoadIntent.
     */
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS";
}
