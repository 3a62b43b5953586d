/*
 * Runs playlist work on an IntentService worker thread: load intents read a saved playlist and
 * check its age, expand intents build a full playlist from four string-array resources and can
 * then save it, and save intents write the current playlist to a file. Each outcome is announced
 * through LocalBroadcastManager, and each status change is also committed to private
 * SharedPreferences so other components can poll it through loadStatus and the isExpanding-style
 * helpers. The current playlist lives in a static field shared with those callers. Cancel intents
 * skip the queue in onStartCommand and mark whichever loader or expander is running.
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

public class Audioplayer_1589065912_41633676d2_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX      = "com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.";
    private static final String EXTRA_PREFIX       = "com.ixlerel.dev532338.app719647.PlaylistManager.";
    private static final String CANCEL_ACTION      = ACTION_PREFIX + "action.CANCEL";
    private static final String LOAD_ACTION        = ACTION_PREFIX + "action.LOAD";
    private static final String EXPAND_ACTION      = ACTION_PREFIX + "action.EXPAND";
    private static final String SAVE_ACTION        = ACTION_PREFIX + "action.SAVE";
    private static final String ERROR_BROADCAST    = ACTION_PREFIX + "broadcast.ERROR";
    private static final String PL_LOADED_BROADCAST= ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PL_NOT_LOADED_BD   = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PL_EXPANDED_BROADCAST=ACTION_PREFIX+ "broadcast.PLAYLIST_EXPANDED";
    private static final String PL_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String PARAM_FILENAME     = EXTRA_PREFIX + "extra.FILENAME";
    private static final String PARAM_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String PARAM_TITLES_RES_ID= EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String PARAM_DESCRS_RES_ID= EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String PARAM_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String PARAM_SAVE_AFTER   = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String PARAM_PLAYLIST_ID  = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String PARAM_STATUS       = EXTRA_PREFIX + "extra.STATUS";
    private static final String PARAM_MAX_AGE_MILLISECS =EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * The preferences file is named after the action prefix without its trailing dot.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    private static final String PREF_KEY_STATUS    = "STATUS";
    /**
     * Static, so the playlist outlives each service instance; it is set by the loaded and expanded
     * broadcasts and read by EXPAND and SAVE handling.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager bm;
    /**
     * These fields are written on the main thread in onStartCommand and onDestroy and read on the
     * worker thread in onHandleIntent, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last status; broadcasts read this field, while the persisted copy
     * serves loadStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1589065912_41633676d2_PlaylistManager() {
        super("Audioplayer_1589065912_41633676d2_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bm = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While SAVING, the loader is the writer created by savePlaylist, so it is left alone to
        // let the write finish; a reading loader or an expander still in progress is cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null && (loader.isPending() || loader.isRunning()))) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // IntentService queues intents and handles them one at a time on its worker thread, so
            // a cancel must act here on the main thread to reach work already running in
            // onHandleIntent.
            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service also runs onDestroy and its cancellation checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(PARAM_FILENAME);
                // A missing extra means a one-day limit; createLoadIntent passes 0, which
                // loadPlaylist treats as no age limit.
                long maxAge     = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // An empty or missing name fails at once with ERROR_LOADING and an error broadcast
                // that carries no playlist id.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load returns and wins over any result, so
                    // no loaded or not-loaded broadcast follows a cancel; by then loadPlaylist may
                    // already have handed a fresh playlist to AudioService.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(playlist, filename);
                        } else {
                            // Reached for missing, stale or unreadable files; the broadcast
                            // carries whatever status loadPlaylist left, for example NOT_FOUND,
                            // STALE or ERROR_LOADING.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    // The id is captured before expansion so error broadcasts can name the
                    // playlist even when no expanded playlist results.
                    String playlistId = playlist.id;
                    // All four array resource ids must be supplied: the default 0 is not a valid
                    // resource id, so getStringArray would throw Resources.NotFoundException.
                    int filesResId        = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                    int titlesResId       = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(PARAM_DESCRS_RES_ID, 0);
                    int trackTypesResId   = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(PARAM_FILENAME);
                    // Saving needs both a non-empty name and the SAVE_AFTER flag; a null name
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean save    = !"".equals(filename) &&
                                      intent.getBooleanExtra(PARAM_SAVE_AFTER, false);

                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before expansion starts returns here without creating
                    // an expander.
                    if (cancelled) {
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel the
                            // expansion while expand is running.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles= res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.title = playlist.title;
                                expander.artist = playlist.artist;
                                expander.album = playlist.album;
                                expander.artwork = playlist.artwork;
                                expander.folder = playlist.folder;
                                expander.context = this;
                                // expand returns an object whose getPlaylist gives the result; a
                                // null result leads to ERROR_EXPANDING below.
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }
                    // A cancelled expander wins over any result and reports CANCELLED_EXPANDING
                    // with the captured id.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService and broadcast receivers both get the expanded playlist.
                            AudioService.playlistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                broadcastPlaylistExpanded(expandedPlaylist);
                            }
                            // Saving runs after both notifications, so the status moves from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING, each persisted
                            // in turn.
                            if (save) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand; the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE_ACTION.equals(action)) {
                // Saves whatever getCurrentPlaylist holds; a null playlist or an empty name ends
                // in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(PARAM_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (CANCEL_ACTION.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Attempts to load the provided <tt>filename</tt> and returns
     * a <tt>Playlist</tt> instance.  If <tt>filename</tt> does
     * not exist, <code>null</code> is returned.  If <tt>maxAgeMilliSecs</tt>
     * greater than zero and the saved Playlist is older than the specified age,
     * <code>null</code> is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        // The loader is stored in the field before reading so a cancel from onStartCommand can
        // mark it while read runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is taken before the read, so a slow read does not make the playlist look
                // older.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                // A cancelled or failed read returns null and leaves the status as it was.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillis = now - loader.timestamp;
                    // Example: a timestamp two hours old under the one-day default gives ageMillis
                    // 7,200,000 <= 86,400,000, so FRESH; a timestamp later than now gives a
                    // negative age and counts as STALE unless the limit is 0 or less.
                    if (maxAgeMilliSecs <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMilliSecs)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so its catch must come first to map a
                // missing file to NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Only a non-null playlist with a non-empty name is written; every other path, including an
     * IOException from the write, falls through to ERROR_SAVING and an error broadcast with the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The writer replaces the loader field, which is why onDestroy skips cancelling it
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here skips the error reporting below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is updated first because broadcasts read it; the value is then persisted for
     * loadStatus.
     */
    private void setStatus(PlaylistStatus status) {
         this.status = status;
         saveStatus(PREF_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the worker thread waits until the status is
                // stored before it continues.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored; stored values are enum names written by
     * saveStatus, so valueOf maps them back.
     */
    static PlaylistStatus loadStatus(final android.content.ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(final android.content.ContextWrapper c) {
        return (loadStatus(c) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final android.content.ContextWrapper c) {
        PlaylistStatus status = loadStatus(c);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final android.content.ContextWrapper c) {
        PlaylistStatus status = loadStatus(c);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename) {
        // Load intents from this helper pass 0 as the maximum age, so the saved playlist is
        // accepted however old it is.
        Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1589065912_41633676d2_PlaylistManager.class);
        intent.putExtra(PARAM_FILENAME, filename);
        intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PL_SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FILENAME, filename);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        bm.sendBroadcast(intent);
    }

    /**
     * Callers set the status before calling, because the broadcast reports the status field; the
     * filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PARAM_PLAYLIST_ID, playlistId);
        }
        bm.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PL_LOADED_BROADCAST);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before sending so receivers that call getCurrentPlaylist
            // see this one.
            Audioplayer_1589065912_41633676d2_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(PARAM_FILENAME, filename);
            intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
            bm.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(PL_NOT_LOADED_BD);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_STATUS, status.name());
        intent.putExtra(PARAM_FILENAME, filename);
        bm.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PL_EXPANDED_BROADCAST);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, as in the loaded broadcast, so receivers read the expanded
            // playlist.
            Audioplayer_1589065912_41633676d2_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
            bm.sendBroadcast(intent);
        }
    }
}
