/*
 * Background IntentService that loads a playlist from a file, expands the last playlist from
 * resource string arrays, and saves a playlist to a file, handling one intent at a time on its
 * worker thread. Each step records a PlaylistStatus in a volatile field and in shared preferences,
 * and other components poll it through the static getStatus helpers. Each outcome goes out as a
 * local broadcast carrying the filename, the playlist id or the status name. The loaded or
 * expanded playlist is kept in a static field that expand and save both read, so a load or a
 * setLastPlaylist call must come first. Cancel intents are acted on in onStartCommand as they
 * arrive, ahead of the queue, and they flag the running loader or expander.
 */
package com.ixlerel.dev532338.app719647;

import static com.ixlerel.dev532338.app719647.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Action strings use this prefix and extras use the shorter EXTRA_PREFIX, so senders and
     * receivers must share these exact constants.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev532338.app719647.Audioplayer_1591403129_096d63123c.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev532338.app719647.PlaylistManager.";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * All statuses are stored under this one key, so only the most recent status can be read back.
     */
    private static final String STATUS_KEY = "STATUS";

    private static final String PREFERENCES_NAME = "com.ixlerel.dev532338.app719647.Audioplayer_1591403129_096d63123c.PlaylistManager";

    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Static, so it outlives any single intent and the service instance, within the same process.
     */
    private static Playlist lastPlaylist = null;

    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * These volatile fields are written on the worker thread and read on the main thread in
     * onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, so it stays true for the rest of this instance's life and later load
     * or expand intents also end as cancelled.
     */
    private volatile boolean cancelled;

    public AudioplayerPlaylistManager() {
        super("Audioplayer_1591403129_096d63123c_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setLastPlaylist(final Playlist pl) {
        lastPlaylist = pl;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * Called when the service is being created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel current activities
        if (status != SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // The cancel is handled here because onHandleIntent runs intents one by one, so a
            // cancel handled there would only run after the work it is meant to stop.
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

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs the load, expand and save actions on the worker thread.
     *
     * @param intent The {@link Intent} containing the action and its extras
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The age limit defaults to one day when the extra is absent. createLoadIntent sends
            // 0, which turns off the age check in loadPlaylist.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (filename != null && !"".equals(filename)) {
                final Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after the load returns. A cancelled load therefore
                // reports CANCELLED_LOADING and an error, even if a playlist was read and already
                // passed to AudioService.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result covers stale, missing, unreadable, failed and cancelled-by-loader
                // files; the not-loaded broadcast carries whatever status loadPlaylist left.
                if (pl != null) {
                    broadcastPlaylistLoaded(pl, filename);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            } else {
                // Reached when the filename is null or empty.
                setStatus(ERROR_LOADING);
                broadcastError(filename, null);
            }
            return;
        }

        if (ACTION_EXPAND.equals(action)) {
            setStatus(EXPANDING);
            Playlist pl = null;
            final Playlist lpl = getLastPlaylist();

            // Expansion works only on the playlist stored by an earlier load or expansion.
            if (lpl == null) {
                setStatus(ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else {
                final String playlistId = lpl.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag and a filename that is not empty. A null filename passes
                // this test, and savePlaylist then ends in ERROR_SAVING with an error broadcast.
                final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, lpl.id);
                    return;
                } else if (lpl != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander is stored in the field before expand runs, so a cancel or
                        // destroy on the main thread can reach it while it works.
                        expander = new Playlist.PlaylistExpander(lpl.id, lpl.name);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] types = resources.getStringArray(trackTypesResId);
                            expander.artist = lpl.artist;
                            expander.artwork = lpl.artwork;
                            expander.title = lpl.title;
                            expander.album = lpl.album;
                            expander.folder = lpl.folder;
                            expander.context = this;
                            pl = expander.expand(files, titles, descriptions, types).getPlaylist();
                        }
                    }
                }
                // This check runs even when a playlist came back, so a cancel during expansion
                // overrides the result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (pl != null) {
                    setStatus(EXPANDED);
                    // AudioService and the broadcast get the new playlist, which also becomes
                    // lastPlaylist.
                    AudioService.playlistExpanded(pl);
                    broadcastPlaylistExpanded(pl);
                    if (save) {
                        // Saving runs on this same worker thread after the EXPANDED broadcast. It
                        // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        savePlaylist(pl, filename);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                return;
            }
        }

        if (ACTION_SAVE.equals(action)) {
            setStatus(SAVING);
            // Saves the playlist from the last load or expansion; a null playlist or filename ends
            // in ERROR_SAVING.
            savePlaylist(getLastPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            return;
        }

        if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    /**
     * Reads the file with a new loader kept in the field for cancellation, and returns a playlist
     * only when the read succeeds and is fresh enough. Otherwise it returns null, setting STALE,
     * NOT_FOUND or ERROR_LOADING where they apply; a cancelled or failed read leaves LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist pl = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return pl;
        }

        try {
            // The time is taken before the read, so time spent reading does not add to the age.
            final long now = System.currentTimeMillis();
            loader.read(this, filename);
            if (loader.isCancelled() || loader.hasFailed()) {
                return pl;
            }
            // Age is measured from the timestamp the loader read. For example, with the one-day
            // default of 86,400,000 ms, an age of 90,000,000 ms is stale, and a negative age from
            // a future timestamp is stale too.
            final long ageMillisecs = now - loader.timestamp;
            // a maximum age of 0 or less accepts a playlist of any age
            if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                setStatus(STALE);
            } else {
                pl = loader.createPlaylist(this);
                setStatus(FRESH);
                // AudioService is told only about fresh playlists. The static lastPlaylist is set
                // later, when the loaded broadcast is sent.
                AudioService.playlistLoaded(pl);
            }
        } catch (FileNotFoundException e) {
            setStatus(NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(ERROR_LOADING);
        }

        return pl;
    }

    /**
     * Writes through a loader built from the playlist. Success returns early; invalid input or a
     * write failure falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist pl, final String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(SAVING);
            loader = new Playlist.PlaylistLoader(pl);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory status, which the broadcasts read, and stores it so getStatus can read
     * it from other components.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(STATUS_KEY, status);
    }

    private void putStatus(final String key, final PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, 0);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the stored status is current before the next
                // broadcast goes out.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus result = UNKNOWN;
        String key = STATUS_KEY;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
        if (preferences != null && preferences.contains(key)) {
            result = PlaylistStatus.valueOf(preferences.getString(key, UNKNOWN.name()));
        }

        return result;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        // Expanding also counts as loading here.
        return status == LOADING || status == EXPANDING;
    }

    static boolean isBusy(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        // Plain loading does not count as busy; only saving and expanding do.
        return status == SAVING || status == EXPANDING;
    }

    /**
     * Builds a load request for this service; the max age of 0 makes loadPlaylist accept a file of
     * any age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes lastPlaylist before the broadcast is sent, so receivers that
            // call getLastPlaylist already see it.
            setLastPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setLastPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Always carries the current status name. Filename and playlist id are added only when they
     * are not null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
}
