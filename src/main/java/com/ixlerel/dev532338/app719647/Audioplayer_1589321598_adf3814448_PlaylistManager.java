/*
 * Does playlist work on an IntentService worker thread. Load requests read a playlist file and
 * accept it only if it is recent enough. Expand requests build a fuller playlist from four
 * resource string arrays, and save requests write the current playlist to a file. Each step
 * records a PlaylistStatus in mStatus and in shared preferences, where the static helpers can read
 * it without a service instance. Results go out as local broadcasts, and a successful load or
 * expand replaces the shared static current playlist, which expand and save then use.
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

public class Audioplayer_1589321598_adf3814448_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX =
            "com.ixlerel.dev532338.app719647.Audioplayer_1589321598_adf3814448.PlaylistManager.action.";

    private static final String BROADCAST_ACTION_PREFIX =
            "com.ixlerel.dev532338.app719647.Audioplayer_1589321598_adf3814448.PlaylistManager.broadcast.";

    public static final String ACTION_LOAD =
            ACTION_PREFIX + "LOAD";

    public static final String ACTION_EXPAND =
            ACTION_PREFIX + "EXPAND";

    public static final String ACTION_SAVE =
            ACTION_PREFIX + "SAVE";

    public static final String ACTION_CANCEL =
            ACTION_PREFIX + "CANCEL";

    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME";

    /**
     * Read only by load requests. When the extra is absent the limit is one day, and a value of
     * zero or less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Ignored when the filename extra is an empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Each of the four resource id extras defaults to 0 when absent, and that value is passed
     * straight to getStringArray().
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String BROADCAST_ACTION_PLAYLIST_LOADED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";

    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";

    public static final String BROADCAST_ACTION_PLAYLIST_SAVED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";

    /**
     * Sent with EXTRA_STATUS and, when known, the filename or the playlist id.
     */
    private static final String BROADCAST_ACTION_ERROR =
            BROADCAST_ACTION_PREFIX + "ERROR";

    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS";

    private static final String PREFS_NAME =
            "com.ixlerel.dev532338.app719647.Audioplayer_1589321598_adf3814448.PlaylistManager";

    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Written on the worker thread by setStatus() and read on the main thread by onDestroy(),
     * hence volatile.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    /**
     * Replaced on every load and every save, so cancel and onDestroy() only ever flag the most
     * recent loader.
     */
    private volatile Playlist.PlaylistLoader mLoader;

    private volatile Playlist.PlaylistExpander mExpander;

    /**
     * Static, so it outlives the service instance. Expand reads it, load and expand replace it,
     * and save writes it out.
     */
    private static Playlist sCurrentPlaylist;

    /**
     * Set only by a cancel request, and nothing shown resets it, so it stays true for every later
     * request this instance handles.
     */
    private volatile boolean mCancelled;

    private LocalBroadcastManager mBroadcaster;


    /**
     * The name is handed to IntentService, which uses it for its worker thread.
     */
    public Audioplayer_1589321598_adf3814448_PlaylistManager() {
        super("Audioplayer_1589321598_adf3814448_PlaylistManager");
    }

    /**
     * Gets the "current" playlist.
     */
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is writing, and it is left alone; a running
        // expander is cancelled whatever the status.
        if (mStatus != PlaylistStatus.SAVING) {
            if (mLoader != null && (mLoader.isPending() || mLoader.isRunning())) {
                mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (mExpander != null && (mExpander.isPending() || mExpander.isRunning())) {
            mExpander.cancel();
        }

        super.onDestroy();
    }

    // Cancellation is handled here, before the request is queued for onHandleIntent(Intent).
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as each intent arrives, while onHandleIntent() may still be
        // busy with earlier work, so a cancel can reach a load or expand already in progress.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;
                if (mLoader != null) {
                    mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (mExpander != null) {
                    mExpander.cancel();
                }
                // stopSelf() leads to onDestroy(), and the cancel intent is still handed to super
                // below, where it matches no action in onHandleIntent().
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
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent() sends 0 here, which disables the age check in loadPlaylist().
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is tested before the result, so a playlist that finished
                    // loading just as a cancel came in is dropped and reported as
                    // CANCELLED_LOADING.
                    if (mCancelled || (mLoader != null && mLoader.isCancelled()) || (mExpander != null && mExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            mBroadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached when the file was missing, stale, unreadable or the read failed.
                        // The broadcast carries whatever status loadPlaylist() left, for example
                        // NOT_FOUND, STALE, or LOADING after a failed read.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        mBroadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null or empty filename fails at once, without creating a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist left by an earlier load or expand. With none, it ends
                // as ERROR_EXPANDING with neither filename nor id.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.id;

                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces false. A missing filename (null) still honours the
                    // boolean, and savePlaylist() then rejects the null name as ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;

                    // mCancelled is checked only here, before the expander exists. A cancel that
                    // arrives later reaches mExpander through cancel() and is caught by the
                    // isCancelled() check below.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before expand() starts, so a cancel or
                            // onDestroy() on the main thread can reach it while it runs.
                            mExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                            if (mExpander != null) {
                                String[] trackFiles = resources.getStringArray(filesResId);
                                String[] trackTitles = resources.getStringArray(titlesResId);
                                String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The playlist-level details are copied from the current playlist;
                                // only the track lists come from the resource arrays.
                                mExpander.title = playlist.title;
                                mExpander.artist = playlist.artist;
                                mExpander.album = playlist.album;
                                mExpander.artwork = playlist.artwork;
                                mExpander.folder = playlist.folder;
                                mExpander.context = this;

                                expandedPlaylist = mExpander
                                        .expand(trackFiles, trackTitles, trackDescriptions, trackTypes)
                                        .getPlaylist();
                            }
                        }
                    }

                    // Checked before the result, so a playlist built by a cancelled expander is
                    // never published or saved.
                    if (mExpander != null && mExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // The audio service is told first, and the static current playlist is
                        // replaced just before sending, so a receiver that calls
                        // getCurrentPlaylist() gets the expanded one.
                        AudioService.playlistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            mBroadcaster.sendBroadcast(broadcastIntent);
                        }
                        // The save runs on the same worker thread after the expanded broadcast, so
                        // the status goes EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist() sets SAVING again when its inputs are valid; a null current
                // playlist or a null or empty filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        mLoader = new Playlist.PlaylistLoader();
        if (mLoader != null) {
            try {
                // The clock is read before read(), so time spent reading does not count toward the
                // playlist's age.
                long playlistTime = System.currentTimeMillis();
                mLoader.read(this, filename);
                // A cancelled or failed read sets no status here, so the status stays LOADING and
                // null is returned.
                if (!(mLoader.isCancelled() || mLoader.hasFailed())) {
                    long ageMillis = playlistTime - mLoader.timestamp;
                    // Example: with a one-day limit and a timestamp 30 hours old, ageMillis
                    // exceeds 86,400,000 and the result is STALE with no playlist. A timestamp in
                    // the future gives a negative age and is stale too, while maxAgeMillis of 0
                    // skips both tests.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = mLoader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must come before IOException because FileNotFoundException is its
                // subclass; a missing file is reported as NOT_FOUND, other read errors as
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // Saving replaces mLoader with a loader built from the playlist, which onDestroy()
                // does not cancel while the status is SAVING.
                mLoader = new Playlist.PlaylistLoader(playlist);
                if (mLoader != null) {
                    try {
                        mLoader.write(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        broadcastSaved(filename);
                    } catch (IOException e) {
                        e.printStackTrace();
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every change is written with commit(), which is synchronous, so readStatus() elsewhere sees
     * it once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        persistStatus(PREFS_KEY_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored by enum name, which readStatus() turns back into a constant with
                // valueOf().
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (preferences != null) {
            if (preferences.contains(PREFS_KEY_STATUS)) {
                // A missing key yields UNKNOWN; a stored string that names no PlaylistStatus
                // constant makes valueOf() throw IllegalArgumentException.
                status = PlaylistStatus.valueOf(preferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * These helpers read the persisted status, not mStatus, so they reflect the last status
     * written even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589321598_adf3814448_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 means loads started through this helper accept a playlist of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        mBroadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from mStatus, so each caller sets the failure status before calling
        // this.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        mBroadcaster.sendBroadcast(intent);
    }

    /**
     * The prefix shared by the actions of this service.
     */
    public static String getActionPrefix() {
        // This ends at PlaylistManager. without the action. segment of ACTION_PREFIX, so every
        // action constant starts with it but is longer.
        return "com.ixlerel.dev532338.app719647.Audioplayer_1589321598_adf3814448.PlaylistManager.";
    }
}
