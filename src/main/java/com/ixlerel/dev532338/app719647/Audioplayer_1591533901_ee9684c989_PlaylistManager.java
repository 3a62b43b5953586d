/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each step by writing a status name to private SharedPreferences and by sending
 * local broadcasts. LOAD reads a file through PlaylistLoader and rejects it when it is older than
 * a maximum age. EXPAND builds a playlist from four string-array resources with PlaylistExpander,
 * can save the result afterwards, and SAVE writes the current playlist. The static currentPlaylist
 * carries the last loaded or expanded playlist across service instances and is the input for
 * EXPAND and SAVE. CANCEL is handled in onStartCommand on the main thread, which flags the loader
 * and expander while onHandleIntent is still running.
 */
package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.ixlerel.dev532338.app719647.Playlist.PlaylistExpander;
import com.ixlerel.dev532338.app719647.Playlist.PlaylistLoader;
import com.ixlerel.dev532338.app719647.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1591533901_ee9684c989_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance; a successful LOAD or EXPAND replaces it, and
     * EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Every action and broadcast name is this prefix plus a suffix such as "action.LOAD" or
     * "broadcast.ERROR"; getActionPrefix exposes it so receivers can build the same names.
     */
    private static String actionPrefix = "com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.";
    /**
     * Last status set by this instance. onDestroy reads it, and every error broadcast carries its
     * name; readStatus reads the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These fields are volatile because the worker thread assigns them while onStartCommand and
     * onDestroy on the main thread read or cancel them.
     */
    private volatile PlaylistLoader loader = null;
    private volatile PlaylistExpander expander = null;
    /**
     * Never reset to false, so once CANCEL arrives, every later LOAD or EXPAND handled by this
     * instance reports a cancel.
     */
    private volatile boolean cancelled = false;
    private android.support.v4.content.LocalBroadcastManager localBroadcaster;

    public Audioplayer_1591533901_ee9684c989_PlaylistManager() {
        super("Audioplayer_1591533901_ee9684c989_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist fullPlaylist) {
        currentPlaylist = fullPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast below goes through it.
        this.localBroadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing a file (status SAVING) is left running so the save can finish.
        // Any other pending or running read is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // cancel a pending load unless the playlist is being saved
            loader.state = LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // we take the chance to cancel all operations around this point:
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is caught here because onHandleIntent processes intents one after another, so a
        // CANCEL queued behind a running LOAD would only be seen after that LOAD ended. The intent
        // still goes to super and reaches onHandleIntent, where it does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            final String ACTION_CANCEL = actionPrefix + "action.CANCEL";
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        final String ACTION_LOAD = actionPrefix + "action.LOAD";
        final String ACTION_EXPAND = actionPrefix + "action.EXPAND";
        final String ACTION_SAVE = actionPrefix + "action.SAVE";
        final String ACTION_CANCEL = actionPrefix + "action.CANCEL";

        // action: load
        if (ACTION_LOAD.equals(action)) {
            // Stored before reading, so isLoadingOrExpanding returns true while the file is being
            // read.
            setStatus(PlaylistStatus.LOADING);

            String pathToFile = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
            // Defaults to one day when the extra is absent; createLoadIntent sends 0, which turns
            // off the age check in loadPlaylist.
            long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

            Playlist fullPlaylist = null;

            if (pathToFile == null || "".equals(pathToFile)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(pathToFile, null);
                return;
            }

            fullPlaylist = loadPlaylist(pathToFile, maxAgeMillis);

            // Checked after loadPlaylist returns, so a cancel that arrives during the read
            // discards the result, even though loadPlaylist may already have passed it to
            // AudioService.playlistLoaded.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(pathToFile, null);
                return;
            } else if (loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(pathToFile, null);
                return;
            }

            if (fullPlaylist != null) {
                if (fullPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    final String ACTION_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";
                    broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast is sent, so receivers that call
                    // getCurrentPlaylist get the new playlist.
                    currentPlaylist = fullPlaylist;
                    broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", pathToFile);
                    broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", fullPlaylist.id);
                    localBroadcaster.sendBroadcast(broadcastIntent);
                }
            } else {
                // The status name tells receivers why loading failed: NOT_FOUND, STALE or
                // ERROR_LOADING. When the loader reports failure without throwing, loadPlaylist
                // sets nothing, so the status sent is still LOADING.
                Intent broadcastIntent = new Intent();
                final String ACTION_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
                broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", pathToFile);
                localBroadcaster.sendBroadcast(broadcastIntent);
            }

        } else // action: expand
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Taken into a local variable so a later change to currentPlaylist does not affect
                // this expansion.
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                Playlist buildPlaylist = null;
                final String playlistId = sourcePlaylist.id;

                // Each of the four resource ids defaults to 0. getStringArray throws
                // Resources.NotFoundException for an id that does not exist, so callers must
                // supply all four.
                final int filesResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String pathToFile = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
                // A null path passes the "" check. With the flag set, savePlaylist then rejects it
                // with ERROR_SAVING and an error broadcast.
                final boolean writeToFileAfterExpanding = !"".equals(pathToFile)
                        && intent.getBooleanExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                if (cancelled) {
                    // report the cancel once and stop here
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else {
                    // expand the blueprint of the current playlist
                    final Resources r = getResources();
                    if (r != null) {
                        // Assigned to the field before expand runs, so onStartCommand and
                        // onDestroy can cancel it while it is working.
                        expander = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                        if (expander != null) {
                            String[] files = r.getStringArray(filesResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descriptions = r.getStringArray(descriptionsResId);
                            String[] tracktypes = r.getStringArray(trackTypesResId);
                            expander.title = sourcePlaylist.title;
                            expander.artwork = sourcePlaylist.artwork;
                            expander.artist = sourcePlaylist.artist;
                            expander.album = sourcePlaylist.album;
                            expander.folder = sourcePlaylist.folder;
                            expander.context = this;

                            buildPlaylist = expander.expand(files, titles, descriptions, tracktypes)
                                                    .getPlaylist();
                        }
                    }
                }

                // A cancel during expand overrides any result it returned.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (buildPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is notified before currentPlaylist is replaced and the
                    // broadcast is sent.
                    AudioService.playlistExpanded(buildPlaylist);
                    if (buildPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        final String ACTION_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = buildPlaylist;
                        broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", buildPlaylist.id);
                        localBroadcaster.sendBroadcast(broadcastIntent);
                    }

                    if (writeToFileAfterExpanding) {
                        // Moves the status on to SAVING, then to SAVED or ERROR_SAVING, so
                        // EXPANDED is not the final stored status in this case.
                        savePlaylist(buildPlaylist, pathToFile);
                    }
                } else {
                    // Reached when getResources returned null or the expander produced no
                    // playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else // action: save
                if (ACTION_SAVE.equals(action)) {
                    setStatus(PlaylistStatus.SAVING);

                    String pathToFile = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
                    // savePlaylist sets SAVING again and does its own checks for a null playlist
                    // or an empty path.
                    savePlaylist(currentPlaylist, pathToFile);

                } else // action: cancel
                    if (ACTION_CANCEL.equals(action)) {
                        // cancellation is handled in onStartCommand
                    }
    }

    /**
     * Returns a playlist only when the read neither failed nor was cancelled and the file is fresh
     * enough; every other path returns null, with the reason left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new PlaylistLoader();
        if (loader == null) {
            return null;
        }

        Playlist buildPlaylist = null;
        try {
            // Taken before the read, so the time spent reading does not count toward the file's
            // age.
            long nowInMillis = System.currentTimeMillis();
            loader.read(this, filename);
            if (loader.isCancelled()) {
                return null;
            } else if (loader.hasFailed()) {
                return null;
            } else {
                long lastModifiedInMillis = loader.timestamp;
                long ageInMillis = nowInMillis - lastModifiedInMillis;
                // With a one-day limit (86,400,000 ms) and a file written two days ago, age is
                // 172,800,000, so the file is STALE and null is returned. A timestamp in the
                // future gives a negative age and is also stale. A limit of 0 or less skips the
                // check.
                if (maxAgeMillis > 0 && (ageInMillis < 0 || ageInMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    buildPlaylist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.playlistLoaded(buildPlaylist);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return buildPlaylist;
    }

    /**
     * The loader field now holds a loader built for writing; onDestroy leaves it alone while
     * status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String pathToFile) {
        if (playlist == null || pathToFile == null || "".equals(pathToFile)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(pathToFile, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.write(this, pathToFile);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(pathToFile);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(pathToFile, null);
        }
    }

    /**
     * Keeps the in-memory field and the persisted copy in step. commit writes synchronously, which
     * blocks only the worker thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, status.name());
        editor.commit();
    }

    /**
     * Reads the persisted status, so any component can query it even when the service is not
     * running; it returns UNKNOWN when no status has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(
                "com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        final String ACTION_LOAD = actionPrefix + "action.LOAD";
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1591533901_ee9684c989_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", filename);
        // A maximum age of 0 disables the staleness check, so any readable file is accepted.
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    private void broadcastSaved(String pathToFile) {
        Intent broadcastIntent = new Intent();
        final String ACTION_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", pathToFile);
        localBroadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends the current status field, so callers set the failure status first; the filename and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(String pathToFile, String playlistId) {
        Intent broadcastIntent = new Intent();
        final String ACTION_ERROR = actionPrefix + "broadcast.ERROR";
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS", status.name());
        if (pathToFile != null) {
            broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", pathToFile);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcaster.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix() {
        return actionPrefix;
    }

}
