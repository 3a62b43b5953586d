/*
 * Runs playlist loading, expansion and saving as queued requests on the IntentService worker
 * thread, one intent at a time, and reports each outcome as a local broadcast. onHandleIntent
 * dispatches on the action. A load reads a file through a PlaylistLoader and checks its age. An
 * expand builds a playlist from four string-array resources through a PlaylistExpander and may
 * then save it. A save writes the shared current playlist. Each step records a PlaylistStatus in a
 * field and in private shared preferences, so other components can poll it through readStatus. A
 * cancel intent is handled on the main thread in onStartCommand, which flags the running loader or
 * expander and stops the service.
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

/**
 * An {@link IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread and reports the results as local broadcasts.
 * The current status is also kept in the shared preferences.
 */
public class Audioplayer_1588526562_37f15b206c_PlaylistManager extends IntentService {

    /**
     * Built from getActionPrefix during class initialization; createLoadIntent builds requests
     * with this action.
     */
    public static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";

    public static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";

    public static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";

    /**
     * Recognised in onStartCommand, where it takes effect at once instead of waiting its turn in
     * the worker queue.
     */
    private static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";

    /**
     * Names the file for load and save and the optional target for save-after-expand; it is echoed
     * back in the loaded, not-loaded, saved and error broadcasts.
     */
    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME";

    /**
     * Resource id of a string array; when the extra is absent, 0 is passed to getStringArray as
     * is.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Has no effect when EXTRA_FILENAME is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Holds a PlaylistStatus name as produced by Enum.name(), so receivers can turn it back with
     * valueOf.
     */
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * When absent, one day is used; zero or a negative value turns the age check in loadPlaylist
     * off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Sent for a missing filename, a failed or cancelled load, expand or save, with EXTRA_STATUS
     * and, when known, the filename or playlist id.
     */
    public static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";

    public static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * Sent when a load ends without a playlist, for example with status STALE or NOT_FOUND carried
     * in EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Key under which setStatus stores the status name in this service's preferences file.
     */
    private static final String STATUS = "STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance and is shared with callers of
     * getCurrentPlaylist; loads and expansions replace it and saves write it.
     */
    private static Playlist currentPlaylist;
    /**
     * The volatile fields are written on the worker thread in onHandleIntent and read on the main
     * thread in onStartCommand and onDestroy; for cancelled it is the other way round.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and each save, so a cancel reaches whichever read or write is the
     * latest.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1588526562_37f15b206c_PlaylistManager() {
        super("Audioplayer_1588526562_37f15b206c_PlaylistManager");
    }

    /**
     * Lets other classes supply the playlist that an expand request starts from and a save request
     * writes.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, and IntentService delivers intents only after
        // onCreate, so it is set before any work runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is doing a write and is left alone; otherwise a pending or
        // running load is marked cancelled. The expander is cancelled in either case.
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
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread, so a cancel takes effect at once, even while
            // the worker thread is still busy with an earlier intent.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // Cancel a running load or save.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    // Cancel a running expansion.
                    expander.cancel();
                }
                // The cancel intent is still passed to super below and queued, and it does nothing
                // when it reaches onHandleIntent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: with the default of one day, 86,400,000 ms, a file stamped two days ago
                // fails the age check and comes back as STALE.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename is reported as ERROR_LOADING without creating a
                // loader.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist p = loadPlaylist(filename, maxAgeMillis);
                    // The result is dropped if any cancellation is seen: the service flag, the
                    // loader's state, or an expander left over from an earlier expand in this
                    // instance.
                    if (!cancelled &&
                            ((loader == null) || !loader.isCancelled()) &&
                            ((expander == null) || !expander.isCancelled())) {
                        if (p != null) {
                            if (p != null) {
                                Intent bIntent = new Intent();
                                bIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only the id travels in the intent; receivers get the playlist
                                // itself through getCurrentPlaylist.
                                currentPlaylist = p;
                                bIntent.putExtra(EXTRA_FILENAME, filename);
                                bIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                                broadcastManager.sendBroadcast(bIntent);
                            }
                        } else {
                            // p is null when the file was stale, missing, unreadable or failed to
                            // read; loadPlaylist has already set that status, and it is sent as
                            // EXTRA_STATUS.
                            Intent bIntent = new Intent();
                            bIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            bIntent.putExtra(EXTRA_STATUS, status.name());
                            bIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(bIntent);
                        }
                    } else {
                        // Replaces whatever status loadPlaylist set, so receivers see
                        // CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the shared current playlist, so a load or
                // setCurrentPlaylist must come first; with none, the request ends as
                // ERROR_EXPANDING with neither filename nor id.
                final Playlist basePlaylist = getCurrentPlaylist();
                if (basePlaylist != null) {
                    final String basePlaylistId = basePlaylist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final boolean writeAfterExpandingExtra = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final String filenameExtra = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename does not, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean writeAfterExpanding = (("".equals(filenameExtra))) ? false : writeAfterExpandingExtra;
                    Playlist expandedPlaylist = null;
                    // Checked once before the work starts; a cancel that arrives during expand is
                    // seen through the expander instead.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else {
                        if (basePlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Stored in the field so onStartCommand and onDestroy can cancel
                                // it while expand runs.
                                expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
                                if (expander != null) {
                                    // Each id is looked up as is; getStringArray throws
                                    // Resources.NotFoundException for an id that does not exist,
                                    // including 0 from an absent extra.
                                    final String[] filesSrc = res.getStringArray(filesResId);
                                    final String[] titlesSrc = res.getStringArray(titlesResId);
                                    final String[] descriptionsSrc = res.getStringArray(descriptionsResId);
                                    final String[] trackTypesSrc = res.getStringArray(trackTypesResId);
                                    // The expander gets the base playlist's metadata and this
                                    // service as its context before expand runs; the track lists
                                    // come from the resources.
                                    expander.artist = basePlaylist.artist;
                                    expander.album = basePlaylist.album;
                                    expander.title = basePlaylist.title;
                                    expander.artwork = basePlaylist.artwork;
                                    expander.folder = basePlaylist.folder;
                                    expander.context = this;
                                    expandedPlaylist = expander.expand(filesSrc, titlesSrc, descriptionsSrc, trackTypesSrc).getPlaylist();
                                }
                            }
                        }
                    }

                    // Cancellation takes priority: even if expand returned a playlist, a cancelled
                    // expander reports CANCELLED_EXPANDING.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the expanded playlist.
                        AudioService.playlistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            // Broadcast expanded playlist.
                            Intent bIntent = new Intent();
                            bIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            bIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(bIntent);
                        }
                        if (writeAfterExpanding) {
                            savePlaylist(expandedPlaylist, filenameExtra);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current when this intent reaches the worker, which
                // may be one expanded by an earlier intent in the queue.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Returns a playlist only when the read was neither cancelled nor failed and the file is fresh
     * enough; otherwise it returns null and the status tells why. The loader is stored in the
     * field before read so a cancel can reach it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist p = null;
        if (loader != null) {
            try {
                // The time is taken before the read, so the age is measured from the moment the
                // request started.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                // After a cancelled or failed read, p stays null and the status stays LOADING, and
                // onHandleIntent reports the outcome.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long fileAge = now - loader.timestamp;
                    // Example: with maxAgeMillis 86,400,000, a file 3,600,000 ms old is FRESH, and
                    // a timestamp 1,000 ms ahead of now gives fileAge -1,000 and STALE. The 0 from
                    // createLoadIntent skips this check.
                    if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                        // Older than 'maxAgeMillis' or dated in the future.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Not older than 'maxAgeMillis': use the loaded playlist.
                        p = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(p);
                    }
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Writes p to filename through a loader that wraps it, then broadcasts SAVED; a null playlist,
     * a null or empty filename, or an IOException each end in ERROR_SAVING and an error broadcast
     * carrying the filename.
     */
    private void savePlaylist(Playlist p, String filename) {
        // Starts true, so any path that does not finish the write falls through to the error
        // report.
        boolean hasError = true;
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the loader field so onStartCommand can mark the write cancelled.
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null) {
                return;
            }

            try {
                loader.write(this, filename);
                hasError = false;
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        if (hasError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field feeds this instance's broadcasts; the preference copy feeds readStatus in other
     * components, even after this service is gone.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(STATUS, status);
    }

    private void saveStatusPref(String name, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev532338.app719647.Audioplayer_1588526562_37f15b206c.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                // commit blocks until the value is stored; it is called from setStatus, which runs
                // on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Returns the last status stored by any instance of this service, or UNKNOWN when nothing has
     * been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.ixlerel.dev532338.app719647.Audioplayer_1588526562_37f15b206c.PlaylistManager", MODE_PRIVATE);
        if (prefs != null
                && prefs.contains(STATUS)) {
            String value = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(value);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads only the stored value; onDestroy does not rewrite it, so a status left at LOADING or
     * EXPANDING when the service is destroyed still reads as busy.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds an explicit load request for this service with maximum age 0, so loadPlaylist accepts
     * the file however old it is.
     */
    static Intent createLoadIntent(Context ctx, String playlist) {
        Intent i = new Intent(ACTION_LOAD, null,
                ctx, Audioplayer_1588526562_37f15b206c_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, playlist);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    private void broadcastSaved(String filename) {
        Intent bIntent = new Intent();
        bIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bIntent);
    }

    /**
     * Sends the status field's current value, so each caller sets the status before calling this.
     */
    private void broadcastError(String filename, String playlist) {
        Intent bIntent = new Intent();
        bIntent.setAction(BROADCAST_ERROR);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist != null) {
            bIntent.putExtra(EXTRA_PLAYLIST_ID, playlist);
        }
        broadcastManager.sendBroadcast(bIntent);
    }

    /**
     * Static so the static action constants can call it during class initialization.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev532338.app719647.Audioplayer_1588526562_37f15b206c.PlaylistManager.";
    }
}
