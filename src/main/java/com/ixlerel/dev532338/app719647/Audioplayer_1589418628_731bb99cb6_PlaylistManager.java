/*
 * Runs playlist work on the IntentService worker thread: a LOAD intent reads a playlist file, an
 * EXPAND intent builds the full track list from string-array resources, and a SAVE intent writes
 * the current playlist to a file. The playlist produced by the last successful load or expansion
 * is kept in a static field that other components read through getCurrentPlaylist. Every step
 * records a PlaylistStatus in shared preferences, so readStatus and the is* helpers can see
 * progress from outside the service. Results go out as local broadcasts. EXPAND and SAVE act on
 * the current playlist, so a LOAD (or a setCurrentPlaylist call) must come first.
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

public class Audioplayer_1589418628_731bb99cb6_PlaylistManager extends IntentService {

    /**
     * Holds the loader for the latest load or save. It is volatile because onStartCommand and
     * onDestroy run on the main thread while onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader ioTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Once a CANCEL intent sets this flag, it stays true for the rest of this instance, so later
     * queued LOAD or EXPAND intents end as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last value written by setStatus. Its name is the STATUS extra of the error and
     * not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives each service instance. No synchronization is applied to it.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader is left running while a save is in progress so the file write can finish. Pending
     * or running loads and expansions are cancelled.
     */
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING)
                && (ioTask != null)
                && (ioTask.isPending() || ioTask.isRunning())) {
            ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expandTask != null)
                && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * CANCEL is caught here because this runs at once on the main thread, whereas onHandleIntent
     * would only see the intent after the work already queued. The intent is still passed to
     * super, so it is queued and later reaches the empty CANCEL branch.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && action("CANCEL").equals(intent.getAction())) {
            cancelled = true;
            if (ioTask != null) {
                ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expandTask != null) {
                expandTask.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if ((action("LOAD")).equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(extra("FILENAME"));
                // When the extra is missing, the maximum age defaults to one day. createLoadIntent
                // passes 0 instead, which turns the staleness check off.
                final long maxAge = intent.getLongExtra(extra("MAX_AGE_MILLISECS"), DateUtils.DAY_IN_MILLIS);

                Playlist playlist = null;

                if ((filename != null) && (!"".equals(filename))) {

                    playlist = loadPlaylist(filename, maxAge);

                    // Cancellation takes precedence over the load outcome, even when a playlist
                    // was returned.
                    if (cancelled || (ioTask != null && ioTask.isCancelled())
                            || (expandTask != null && expandTask.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {

                    if (playlist != null) {

                        final Intent bIntent = new Intent();
                        bIntent.setAction(broadcast("PLAYLIST_LOADED"));
                        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before sending so that receivers calling
                        // getCurrentPlaylist see the new playlist.
                        Audioplayer_1589418628_731bb99cb6_PlaylistManager.setCurrentPlaylist(playlist);
                        bIntent.putExtra(extra("FILENAME"), filename);
                        bIntent.putExtra(extra("PLAYLIST_ID"), playlist.id);

                        broadcastManager.sendBroadcast(bIntent);
                    }
                }
                else {

                    final Intent bIntent = new Intent();
                    bIntent.setAction(broadcast("PLAYLIST_NOT_LOADED"));
                    bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bIntent.putExtra(extra("STATUS"), status.name());
                    bIntent.putExtra(extra("FILENAME"), filename);

                    broadcastManager.sendBroadcast(bIntent);
                }
            }
            else if ((action("EXPAND")).equals((action))) {

                setStatus(PlaylistStatus.EXPANDING);

                final Playlist cPlaylist = Audioplayer_1589418628_731bb99cb6_PlaylistManager.getCurrentPlaylist();

                String playlistId = null;
                Playlist playlist = null;

                if (cPlaylist != null) {

                    playlistId = cPlaylist.id;

                    // All four IDs must be supplied. The default 0 is not a valid resource ID, and
                    // getStringArray throws Resources.NotFoundException for it.
                    final int RESID_FILES = intent.getIntExtra(extra("FILES_RES_ID"), 0);
                    final int RESID_TITLES = intent.getIntExtra(extra("TITLES_RES_ID"), 0);
                    final int RESID_DESCRIPTIONS = intent.getIntExtra(extra("DESCRIPTIONS_RES_ID"), 0);
                    final int RESID_TYPES = intent.getIntExtra(extra("TRACK_TYPES_RES_ID"), 0);

                    final String filename = intent.getStringExtra(extra("FILENAME"));

                    boolean doSave = false;

                    // A null filename passes this test, but savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if ((!"".equals(filename)) && intent.getBooleanExtra(extra("SAVE_AFTER_EXPANDING"), false)) {
                        doSave = true;
                    }

                    // Checked before expansion starts, so nothing is built after a cancel.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, cPlaylist.id);
                        return;
                    }
                    else if (cPlaylist != null) {

                        final Resources r = getResources();

                        if (r != null) {

                            expandTask = new Playlist.PlaylistExpander(cPlaylist.id, cPlaylist.name);

                            if (expandTask != null) {
                                final String[] files = r.getStringArray(RESID_FILES);
                                final String[] titles = r.getStringArray(RESID_TITLES);
                                final String[] descriptions = r.getStringArray(RESID_DESCRIPTIONS);
                                final String[] types = r.getStringArray(RESID_TYPES);

                                // The expander copies the metadata of the current playlist. Only
                                // the tracks come from the resource arrays.
                                expandTask.title = cPlaylist.title;
                                expandTask.artist = cPlaylist.artist;
                                expandTask.album = cPlaylist.album;
                                expandTask.artwork = cPlaylist.artwork;
                                expandTask.folder = cPlaylist.folder;
                                expandTask.context = this;

                                playlist = expandTask
                                        .expand(files, titles, descriptions, types)
                                        .getPlaylist();
                            }
                        }
                    }

                    // A cancel during expansion takes precedence over any result it returned.
                    if (expandTask != null && expandTask.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, cPlaylist.id);
                        return;
                    }
                    else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified and the current playlist is replaced before the
                        // broadcast goes out.
                        AudioService.playlistExpanded(playlist);

                        if (playlist != null) {
                            final Intent bIntent = new Intent();
                            bIntent.setAction(broadcast("PLAYLIST_EXPANDED"));
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1589418628_731bb99cb6_PlaylistManager.setCurrentPlaylist(playlist);
                            bIntent.putExtra(extra("PLAYLIST_ID"), playlist.id);

                            broadcastManager.sendBroadcast(bIntent);
                        }

                        // The save runs on the same worker thread after the broadcast, so the
                        // status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (doSave) {
                            savePlaylist(playlist, filename);
                        }

                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ((action("SAVE")).equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                // If the current playlist is null or the filename is empty, savePlaylist turns
                // this SAVING status into ERROR_SAVING.
                savePlaylist(Audioplayer_1589418628_731bb99cb6_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(extra("FILENAME")));
            }
            else if ((action("CANCEL")).equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file was read and is fresh. Cancellation and failure return
     * null and leave the status unchanged. The loader is stored in ioTask so that a cancel from
     * the main thread can reach it.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        ioTask = new Playlist.PlaylistLoader();

        if (ioTask != null) {

            try {
                // The time is taken before the read, so the read's own duration is not added to
                // the age.
                final long now = System.currentTimeMillis();

                ioTask.read(this, filename);

                if ((ioTask.isCancelled()) || (ioTask.hasFailed())) {
                    return playlist;
                }

                final long age = (now - ioTask.timestamp);

                // For example, with maxAge 86400000 (one day) and a timestamp two days old, the
                // age is 172800000, which is over the limit, so the status becomes STALE and null
                // is returned. A timestamp in the future gives a negative age and is stale as
                // well. A maxAge of 0 or less skips the check.
                if ((maxAge > 0L) && ((age < 0) || (age > maxAge))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = ioTask.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.playlistLoaded(playlist);
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to get its own status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes through a new loader that wraps the playlist and replaces ioTask, so onDestroy sees
     * the save. Success broadcasts PLAYLIST_SAVED. A null playlist, a null or empty filename, or
     * an IOException ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((playlist != null) && (filename != null) && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            ioTask = new Playlist.PlaylistLoader(playlist);

            if (ioTask == null) {
                return;
            }

            try {
                ioTask.write(this, filename);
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
     * Updates the in-memory status and persists it. Because commit writes synchronously,
     * readStatus called elsewhere sees the value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus status) {

        // This preferences name must match the one in readStatus, or the status would be written
        // and read in different files.
        final SharedPreferences prefs = this.getSharedPreferences(getName("PlaylistManager"), Context.MODE_PRIVATE);

        if (prefs != null) {

            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = contextWrapper.getSharedPreferences(getName("PlaylistManager"), Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        // EXPANDING also counts as saving, because an expansion may end in a save.
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * The filename must be non-empty, or the load ends as ERROR_LOADING.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent result = new Intent(action("LOAD"), null, context, Audioplayer_1589418628_731bb99cb6_PlaylistManager.class);
        result.putExtra(extra("FILENAME"), filename);

        // a max age of 0 disables the staleness check
        result.putExtra(extra("MAX_AGE_MILLISECS"), 0L);

        return result;
    }

    private void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(broadcast("PLAYLIST_SAVED"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extra("FILENAME"), filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reports the status field as it is when called, so setStatus has to run first. The filename
     * and ID extras are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(broadcast("ERROR"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extra("STATUS"), status.name());
        if (filename != null) {
            intent.putExtra(extra("FILENAME"), filename);
        }
        if (playlistId != null) {
            intent.putExtra(extra("PLAYLIST_ID"), playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Gives "com.ixlerel.dev532338.app719647.Audioplayer_1589418628_731bb99cb6.PlaylistManager.",
     * which every action and broadcast name begins with.
     */
    public static String getActionPrefix() {
        return getName("PlaylistManager") + ".";
    }

    private static String getName(String className) {
        return "com.ixlerel.dev532338.app719647.Audioplayer_1589418628_731bb99cb6" + "." + className;
    }

    /**
     * Extras use a different prefix from actions and broadcasts. Example: extra("FILENAME") gives
     * "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME".
     */
    private static String extra(String name) {
        return "com.ixlerel.dev532338.app719647" + ".PlaylistManager.extra." + name;
    }

    private static String broadcast(String name) {
        return getName("PlaylistManager") + ".broadcast." + name;
    }

    /**
     * Example: action("LOAD") gives the prefix from getActionPrefix followed by "action.LOAD".
     */
    private static String action(String name) {
        return getName("PlaylistManager") + ".action." + name;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1589418628_731bb99cb6_PlaylistManager() {
        super("Audioplayer_1589418628_731bb99cb6_PlaylistManager");
    }
}
