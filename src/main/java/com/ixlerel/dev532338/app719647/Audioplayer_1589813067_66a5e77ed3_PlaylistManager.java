/*
 * Runs playlist work in the background, one queued intent at a time on the service's worker
 * thread, and reports each outcome as a local broadcast. LOAD reads a file through
 * Playlist.PlaylistLoader and keeps it only if it is young enough. EXPAND builds a fuller playlist
 * from four string-array resources plus the loaded playlist's metadata, and SAVE writes the
 * current playlist back out. The static currentPlaylist links these steps: LOAD sets it, EXPAND
 * reads and replaces it, and SAVE writes it, so EXPAND and SAVE need an earlier successful LOAD or
 * a setCurrentPlaylist call. Every status change is also persisted to SharedPreferences, where
 * readStatus and the is… helpers read it.
 */
package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589813067_66a5e77ed3_PlaylistManager extends IntentService {
    private static final String EXTRA_PREFIX = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * The key's text ends in MILLISECS, so senders must use this constant rather than retype the
     * string.
     */
    public static final String EXTRA_MAX_AGE_MILLISEC = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String ACTION_PREFIX = "com.ixlerel.dev532338.app719647.Audioplayer_1589813067_66a5e77ed3.PlaylistManager.";
    private static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
    final private static String PERSISTENT_PREFS_ID = "com.ixlerel.dev532338.app719647.Audioplayer_1589813067_66a5e77ed3.PlaylistManager";
    final private static String PERSISTENT_PREF_STATUS = "STATUS";
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread; setStatus keeps it equal to the persisted value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Nothing in this class resets it, so once CANCEL arrives, any later LOAD or EXPAND handled by
     * the same instance ends in a cancelled status.
     */
    private volatile boolean cancelled = false;
    /**
     * Holds the loader used last: the reader from loadPlaylist or the writer from savePlaylist.
     * Cancellation and onDestroy act on whichever one is here.
     */
    private volatile Playlist.PlaylistLoader playlistLoader = null;
    private volatile Playlist.PlaylistExpander playlistExpander = null;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance. LOAD and EXPAND replace it, while EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    static void setCurrentPlaylist(Playlist playList) {
        currentPlaylist = playList;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1589813067_66a5e77ed3_PlaylistManager() {
        super("Audioplayer_1589813067_66a5e77ed3_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress, the loader's state is left alone so the write is not marked
        // cancelled. Otherwise a pending or running load is flagged CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is acted on here, as it arrives, because onHandleIntent takes intents one at
            // a time and would reach it only after the running job finished.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;

                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        // The cancel intent is still queued, and its onHandleIntent branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day when the extra is absent. createLoadIntent sends 0, which
                // turns the age check off.
                final long maxAgeMilliSec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISEC, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist pl = loadPlaylist(filename, maxAgeMilliSec);

                // Cancellation is checked before the result, so a cancel that arrived during the
                // read reports CANCELLED_LOADING even if a playlist was built.
                if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled())
                        || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }

                else if (pl != null) {
                    // Broadcast loaded.
                    if (pl != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // The static is set before the broadcast so that receivers calling
                        // getCurrentPlaylist already see the new playlist.
                        currentPlaylist = pl;

                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);

                        broadcastManager.sendBroadcast(broadcast);
                    }
                }

                else {
                    // Broadcast not loaded.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
                    // or LOADING when the loader was cancelled or failed without throwing.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Takes a snapshot of the static, so the whole expansion works on one playlist
                // even if the static is replaced meanwhile.
                final Playlist currentPlaylist = Audioplayer_1589813067_66a5e77ed3_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // The id is taken before expanding so that the cancel and error broadcasts below
                // can still name the playlist.
                final String playlistId = currentPlaylist.id;

                // All four ids must be sent. The default 0 is not a valid resource id, and
                // getStringArray throws Resources.NotFoundException for it.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test when the flag is set. savePlaylist then rejects
                // it with ERROR_SAVING and an error broadcast.
                final boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist pl = null;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                }

                else if (currentPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

                        if (playlistExpander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            // Copies the loaded playlist's metadata so the expanded playlist keeps
                            // its artist, album, title, artwork and folder.
                            playlistExpander.artist = currentPlaylist.artist;
                            playlistExpander.album = currentPlaylist.album;
                            playlistExpander.title = currentPlaylist.title;
                            playlistExpander.artwork = currentPlaylist.artwork;
                            playlistExpander.folder = currentPlaylist.folder;
                            playlistExpander.context = this;

                            pl = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                        }
                    }
                }

                // As with loading, a cancel reported by the expander takes precedence over any
                // playlist it returned.
                if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }

                else if (pl != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist. The static is replaced with pl only below.
                    AudioService.playlistExpanded(pl);

                    if (pl != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        Audioplayer_1589813067_66a5e77ed3_PlaylistManager.currentPlaylist = pl;

                        broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }

                    // Saving moves the persisted status on from EXPANDED to SAVED or ERROR_SAVING,
                    // and sends a save broadcast as well as the expanded one.
                    if (saveAfterExpanding) {
                        savePlaylist(pl, filename);
                    }
                }

                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }

            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the static holds. A null playlist or a missing filename ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }

            else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Reads the file and returns a Playlist only when the read succeeds and its timestamp is
     * within maxAgeMilliSec, setting FRESH or STALE. If the loader reports cancelled or failed, it
     * returns null and leaves the status at LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSec) {
        Playlist res = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before reading, so time spent reading does not count toward
                // the age.
                final long now = System.currentTimeMillis();
                playlistLoader.read(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long age = now - playlistLoader.timestamp;
                    // Example: with the default 86,400,000 ms and a timestamp two hours old, age
                    // is 7,200,000, which passes and gives FRESH. A timestamp in the future gives
                    // a negative age and STALE. A limit of 0 or less accepts any age.
                    if (maxAgeMilliSec <= 0 || (age >= 0 && age <= maxAgeMilliSec)) {
                        res = playlistLoader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(res);
                    }

                    else {
                        setStatus(PlaylistStatus.STALE);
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

        return res;
    }

    /**
     * Writes p to filename through a loader built around p, then broadcasts SAVED or an error. A
     * null playlist or a null or empty filename fails before anything is written.
     */
    private void savePlaylist(final Playlist p, final String filename) {
        if ((p == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replacing the field points cancellation and onDestroy at this writer, and onDestroy
        // leaves it alone because the status is SAVING.
        playlistLoader = new Playlist.PlaylistLoader(p);
        if (playlistLoader == null) {
            return;
        }

        try {
            playlistLoader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }

        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored preference stay in step.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        persistStatus(PERSISTENT_PREF_STATUS, s);
    }

    private void persistStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PERSISTENT_PREFS_ID, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                // commit writes synchronously, so a readStatus call from another component right
                // afterwards sees the new value.
                ed.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. The stored value outlives the service,
     * so it shows the last status written, not whether work is running now.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PERSISTENT_PREFS_ID, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PERSISTENT_PREF_STATUS)) {
                final String name = prefs.getString(PERSISTENT_PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name is not a
                // PlaylistStatus constant.
                res = PlaylistStatus.valueOf(name);
            }
        }

        return res;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Sets the maximum age to 0, so a playlist loaded through this intent is accepted however old
     * its timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1589813067_66a5e77ed3_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISEC, 0L);

        return result;
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Carries the current status name, so receivers can tell not-found, cancelled and failure
     * cases apart. The filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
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

        broadcastManager.sendBroadcast(broadcast);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
