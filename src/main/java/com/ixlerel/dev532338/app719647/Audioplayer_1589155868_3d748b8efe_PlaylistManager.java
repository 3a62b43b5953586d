/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread and reports each
 * outcome to the rest of the app through local broadcasts. onHandleIntent picks the job from the
 * intent action and hands it to loadPlaylist, the expander or savePlaylist. Every step records a
 * PlaylistStatus through setStatus, which also stores it in shared preferences so the static
 * readStatus helpers can answer from any component. The static currentPlaylist is shared state:
 * successful loads and expansions replace it, and expand and save read it, so one of those must
 * have set it first. Cancel requests arrive through onStartCommand and set volatile flags that the
 * worker checks once a job returns.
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

public class Audioplayer_1589155868_3d748b8efe_PlaylistManager extends IntentService {

    /**
     * Extras read by broadcast receivers: the file name, the playlist id, and the name of the
     * PlaylistStatus behind an error or not-loaded result.
     */
    static final String EXTRA_FILENAME = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_ERROR_STATUS = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS";

    private static final String BROADCAST_PREFIX = "com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.";

    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String ACTION_PREFIX = "com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Expand requests pass four string-array resource ids; a missing id is read as 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Used only when a load intent has no max-age extra. createLoadIntent always passes 0, which
     * turns the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * Shared-preferences file and key under which the latest status is stored as its enum name.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager";
    private static final String PREFS_KEY = "STATUS";

    /**
     * Static so the playlist outlives each service instance, because an IntentService stops itself
     * once its queue is empty.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Hold the job now running so that a cancel request or onDestroy can reach it from the main
     * thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1589155868_3d748b8efe_PlaylistManager() {
        super("Audioplayer_1589155868_3d748b8efe_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /* Lifecycle */

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled on teardown, except while status is
        // SAVING, because savePlaylist reuses playlistLoader to write and that write is left to
        // finish.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect at once instead of waiting behind the job it is meant to stop. The cancel intent
        // still goes to super and later reaches onHandleIntent, which ignores it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load outcome is one of four broadcasts: an error for a missing name, an error
                // for a cancel, not-loaded, or loaded.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Audioplayer_1589155868_3d748b8efe_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
                // Null and empty names are both rejected before any file access, and the error
                // carries status ERROR_LOADING.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Checked before the null test, so a cancelled run reports CANCELLED_LOADING even
                // if a playlist was read.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                // A null result means stale, missing or unreadable. loadPlaylist has already set
                // the status that broadcastNotLoaded sends with it.
                if (playlist == null) {
                    broadcastNotLoaded(fileName);
                    return;
                }
                broadcastLoaded(fileName, playlist);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local once, so the playlist being expanded and the id reported on
                // failure stay the same even if setCurrentPlaylist runs meanwhile.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String basePlaylistId = basePlaylist.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A save follows only when the caller asked for one and the name is not empty.
                // savePlaylist also rejects a null name, and that ends in ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                // A cancel that arrived before this point skips all resource loading.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylist.id);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
                        if (playlistExpander != null) {
                            // Each id left at its default of 0 is not a valid resource id, so
                            // getStringArray would throw Resources.NotFoundException for it.
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            // Playlist-level metadata is copied from the base playlist so the
                            // expanded playlist keeps it.
                            playlistExpander.title = basePlaylist.title;
                            playlistExpander.artist = basePlaylist.artist;
                            playlistExpander.album = basePlaylist.album;
                            playlistExpander.artwork = basePlaylist.artwork;
                            playlistExpander.folder = basePlaylist.folder;
                            playlistExpander.context = this;
                            expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                        }
                    }
                }
                // Cancellation is tested before the null result, so a cancelled expansion reports
                // CANCELLED_EXPANDING even when it produced nothing.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylistId);
                    return;
                } else if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, basePlaylistId);
                    return;
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the expanded playlist. The broadcast that follows
                    // replaces currentPlaylist with it.
                    AudioService.playlistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        broadcastExpanded(expandedPlaylist);
                    }
                    // Runs after the expanded broadcast, so receivers hear of the new playlist
                    // before the saved or error broadcast for the file.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fileName);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; a null playlist or a
                // missing name ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /* Managing playlists */

    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        // A new loader for each request, kept in the field so that a cancel request or onDestroy
        // can mark it cancelled while read runs.
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist loadedPlaylist = null;
        if (playlistLoader != null) {
            try {
                // The time is taken before reading, so the time spent reading does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                playlistLoader.read(this, fileName);
                if (!(playlistLoader.isCancelled() || playlistLoader.hasFailed())) {
                    // Age is measured from the loader's timestamp after read. Example: with a
                    // one-day limit and a timestamp 30 hours old, elapsed is above the limit, so
                    // the status becomes STALE and null is returned. A timestamp in the future
                    // (negative elapsed) is also stale, and a limit of 0 or less skips the check.
                    long elapsed = now - playlistLoader.timestamp;
                    if (maxAgeMillis > 0L && (elapsed < 0L || elapsed > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh read builds a Playlist and notifies AudioService. A
                        // cancelled or failed read leaves the status at LOADING and returns null.
                        loadedPlaylist = playlistLoader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(loadedPlaylist);
                    }
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    private void savePlaylist(final Playlist savePlaylist, final String fileName) {
        if (savePlaylist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces playlistLoader with a writer around the playlist; status is already SAVING,
            // so onDestroy leaves it alone.
            playlistLoader = new Playlist.PlaylistLoader(savePlaylist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                // The return skips the shared error tail below, which is reached on bad arguments
                // or a failed write.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /* Status methods */

    private void setStatus(PlaylistStatus statusToSet) {
        // The field is set first, so broadcasts sent right after this call carry the new status
        // name.
        status = statusToSet;
        // Every change is persisted, so other components can poll the state through readStatus
        // without binding to the service.
        saveStatusToPrefs(PREFS_KEY, statusToSet);
    }

    private void saveStatusToPrefs(String key, PlaylistStatus statusToSet) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, statusToSet.name());
                // commit writes synchronously, so a readStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; otherwise valueOf maps the stored name
     * back to the enum.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY)) {
            String text = prefs.getString(PREFS_KEY, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(text);
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    /* Intent creators */

    static Intent createLoadIntent(Context context, String fileName) {
        // A max age of 0 turns off the staleness check, so a load started here accepts a playlist
        // file of any age.
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589155868_3d748b8efe_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, fileName);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /* Broadcasts */

    private void broadcastLoaded(final String fileName, final Playlist playlist) {
        // currentPlaylist is replaced before sending, so receivers that call getCurrentPlaylist
        // find the new playlist.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, fileName);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status name so receivers can tell NOT_FOUND from STALE or from other
        // reasons.
        intent.putExtra(EXTRA_ERROR_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(final Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist becomes current before receivers are notified, so they can read it
        // through getCurrentPlaylist.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(final String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Both identifiers are optional; a null one is left out rather than stored as an extra, so
     * receivers need to check hasExtra.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /* Misc */

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
