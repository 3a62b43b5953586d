/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time. A load reads
 * a file through Playlist.PlaylistLoader and rejects it when too old. An expand builds a new
 * playlist from four string-array resources through Playlist.PlaylistExpander and can then save
 * it, and a save writes the current playlist to a file. The current playlist sits in a static
 * field shared with every caller of getPlaylist and setPlaylist. Each step records a
 * PlaylistStatus in a volatile field and in shared preferences, outcomes go out as local
 * broadcasts, and cancel intents act at once in onStartCommand.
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

public class Audioplayer_1589412901_0e5c5eb158_PlaylistManager extends IntentService {

    private static final String ACTION_LOAD  = "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND  = "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE  = "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL  = "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED  = "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED  = "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED  = "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED  = "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR  = "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_STATUS  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS";

    /**
     * Process-wide current playlist: it is replaced after a successful load or expand, and the
     * expand and save actions read it, so it must be set before either runs.
     */
    private static Playlist loadedPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * In-memory copy of the last status; setStatus also persists it so other components can read
     * it through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Set in onCreate, which runs before any intent is handled, so every broadcast helper can use
     * it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    static void                 setPlaylist(Playlist newPlaylist) { loadedPlaylist = newPlaylist; }
    static Playlist             getPlaylist() {
        return Audioplayer_1589412901_0e5c5eb158_PlaylistManager.loadedPlaylist;
    }

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audioplayer_1589412901_0e5c5eb158_PlaylistManager() {
        super("Audioplayer_1589412901_0e5c5eb158_PlaylistManager");
    }

    @Override
    public void onCreate()                       {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    /**
     * Marks unfinished work cancelled when the service goes away. The load task is skipped while
     * status is SAVING, because savePlaylist reuses loadTask to write the file.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING &&
            this.loadTask != null &&
            (this.loadTask.isPending() || this.loadTask.isRunning()))
        {
            this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.expandTask != null && (this.expandTask.isPending() || this.expandTask.isRunning())) {
            this.expandTask.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches tasks that the
     * worker is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests take effect at once instead of waiting in the intent queue
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1589412901_0e5c5eb158_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Nothing in this class clears the flag, so it stays set for the rest of this
                // service instance and is checked after each load and before each expand.
                this.cancelled = true;
                if (this.loadTask != null) {
                    this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (this.expandTask != null) {
                    this.expandTask.cancel();
                }

                stopSelf();
            }
        }

        // The cancel intent is still queued and later reaches onHandleIntent, whose cancel branch
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called on the worker thread for each queued intent in turn; the action picks one of three
     * paths, each ending in a broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            String      filename;
            String      id;


            if (Audioplayer_1589412901_0e5c5eb158_PlaylistManager.ACTION_LOAD.equals(action)) {
                // The status is set to LOADING before any work so that readers of the stored
                // status see the load in progress.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_FILENAME);
                // Without the extra, a file older than one day counts as stale; createLoadIntent
                // passes 0, which turns the age check in loadPlaylist off.
                long maxAgeMilisecs =
                    intent.getLongExtra(
                        Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS
                    );
                // A null or empty filename gives ERROR_LOADING and an error broadcast without
                // trying to read anything.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilisecs);
                    // Cancellation is checked after the load returns and wins even over a loaded
                    // playlist: status becomes CANCELLED_LOADING and the shared playlist is left
                    // unchanged.
                    if (this.cancelled ||
                        (this.loadTask != null && this.loadTask.isCancelled()) ||
                        (this.expandTask != null && this.expandTask.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(
                                    Audioplayer_1589412901_0e5c5eb158_PlaylistManager.BROADCAST_PLAYLIST_LOADED
                                );
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast is sent, so
                                // receivers that call getPlaylist get the new one.
                                Audioplayer_1589412901_0e5c5eb158_PlaylistManager.setPlaylist(playlist);
                                broadcast.putExtra(
                                    Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_FILENAME,
                                    filename
                                );
                                broadcast.putExtra(
                                    Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_PLAYLIST_ID,
                                    playlist.id
                                );
                                this.broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            // The status extra says why nothing loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING, or still LOADING when the loader was cancelled or
                            // failed without an exception.
                            Intent broadcast = new Intent();
                            broadcast.setAction(
                                Audioplayer_1589412901_0e5c5eb158_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED
                            );
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(
                                Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_STATUS,
                                this.status.name()
                            );
                            broadcast.putExtra(
                                Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_FILENAME,
                                filename
                            );
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (Audioplayer_1589412901_0e5c5eb158_PlaylistManager.ACTION_EXPAND.equals(action)) {
                // Expanding works on the playlist already in the static field; if none is set, the
                // result is ERROR_EXPANDING and an error broadcast with no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistRef = Audioplayer_1589412901_0e5c5eb158_PlaylistManager.getPlaylist();
                if (playlistRef == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    id = playlistRef.id;

                    // All four resource ids must be supplied; a missing one stays 0, which is
                    // never a valid resource id, so getStringArray throws
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID,
                            0
                    );
                    int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID,
                            0
                    );
                    int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID,
                            0
                    );
                    int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID,
                            0
                    );
                    String newFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not empty. A null filename
                    // passes this test, but savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(newFilename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING,
                            false
                    );

                    Playlist newPlaylist = null;
                    // A cancel that arrived before expanding starts gives CANCELLED_EXPANDING and
                    // returns without touching the shared playlist.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistRef.id);
                        return;
                    } else if (playlistRef != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is kept in a field so that onStartCommand and onDestroy
                            // can cancel it while expand is running.
                            this.expandTask = new Playlist.PlaylistExpander(playlistRef.id, playlistRef.name);
                            if (this.expandTask != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(trackTypesResId);

                                // Copy the playlist's details before adding the tracks
                                Playlist.PlaylistExpander expander = this.expandTask;
                                expander.artist = playlistRef.artist;
                                expander.artwork = playlistRef.artwork;
                                expander.title = playlistRef.title;
                                expander.album = playlistRef.album;
                                expander.folder = playlistRef.folder;
                                // The expander gets the service itself as its Context.
                                expander.context = this;

                                newPlaylist = expander.expand(files, titles, descriptions, types).getPlaylist();
                            }
                        }
                    }

                    // Expanding was cancelled
                    if (this.expandTask != null && this.expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService hears of the new playlist before the shared field is
                        // replaced and the broadcast is sent.
                        AudioService.playlistExpanded(newPlaylist);

                        if (newPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(
                                    Audioplayer_1589412901_0e5c5eb158_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED
                            );
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1589412901_0e5c5eb158_PlaylistManager.setPlaylist(newPlaylist);
                            broadcast.putExtra(
                                    Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_PLAYLIST_ID,
                                    newPlaylist.id
                            );
                            this.broadcastManager.sendBroadcast(broadcast);
                        }

                        if (saveAfterExpanding) {
                            // Saving runs after the EXPANDED broadcast and overwrites the stored
                            // status with SAVING, then SAVED or ERROR_SAVING.
                            savePlaylist(newPlaylist, newFilename);
                        }
                    } else {
                        // A null result without cancellation, for example when getResources
                        // returned null, gives ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
            } else if (Audioplayer_1589412901_0e5c5eb158_PlaylistManager.ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is currently shared; a null playlist or filename ends in
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        Audioplayer_1589412901_0e5c5eb158_PlaylistManager.getPlaylist(),
                        intent.getStringExtra(EXTRA_FILENAME)
                );
            } else if (Audioplayer_1589412901_0e5c5eb158_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }

    }

    /**
     * Returns the playlist only when the file reads, nothing cancels or fails it, and it passes
     * the age check; in every other case it returns null and leaves the reason in status. A new
     * loader is stored in loadTask first so that a cancel can reach it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilisecs) {
        this.loadTask = new Playlist.PlaylistLoader();
        Playlist newPlaylist = null;
        if (this.loadTask != null) {
            try {
                // The time is taken before the read, so time spent reading does not add to the
                // age.
                long now = System.currentTimeMillis();
                this.loadTask.read(this, filename);
                // When the loader was cancelled or failed, no status is set here, so it stays
                // LOADING and null is returned.
                if (!this.loadTask.isCancelled() && !this.loadTask.hasFailed()) {
                    long age = now - this.loadTask.timestamp;
                    // A limit of 0 or less turns the check off. Example: with the one-day default
                    // of 86,400,000 ms and a timestamp 25 hours old, the age is 90,000,000 ms and
                    // the file is STALE. A timestamp later than now also counts as stale.
                    if (maxAgeMilisecs > 0 && (age < 0 || age > maxAgeMilisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    } else {
                        newPlaylist = this.loadTask.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.playlistLoaded(newPlaylist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * Wraps the playlist in a loader held in loadTask, so onDestroy leaves it running while status
     * is SAVING. Success returns early after the SAVED broadcast. A null playlist, a null or empty
     * filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.loadTask = new Playlist.PlaylistLoader(playlist);
            if (this.loadTask == null) {
                return;
            }
            try {
                this.loadTask.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here, so the stored value matches the field.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        storeStatus("STATUS", newStatus);
    }

    /**
     * The value is stored under the given key as the enum's name; commit writes it synchronously,
     * which is acceptable because callers run on the worker thread.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * These checks read the stored status, so any component can query progress without a reference
     * to the service.
     */
    static boolean  isExpanding(ContextWrapper context) {
        return Audioplayer_1589412901_0e5c5eb158_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean  isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1589412901_0e5c5eb158_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean  isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1589412901_0e5c5eb158_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The prefix is shared by the action and broadcast strings, but not by the extra keys, which
     * use a shorter prefix.
     */
    public static String   getActionPrefix() {
        return "com.ixlerel.dev532338.app719647.Audioplayer_1589412901_0e5c5eb158.PlaylistManager.";
    }

    /**
     * The max age is set to 0, so the loaded file is accepted whatever its timestamp.
     */
    static Intent   createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589412901_0e5c5eb158_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void    broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The status name is always included so receivers can tell failures apart; the filename and id
     * are added only when they are not null.
     */
    private void    broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcast.putExtra(Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(Audioplayer_1589412901_0e5c5eb158_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }
}
