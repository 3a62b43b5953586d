/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step is recorded through setStatus, both in memory and in SharedPreferences, so the static
 * is* helpers can report progress from any component. Results go out as local broadcasts. The
 * static currentPlaylist links the steps: a successful load or expand stores the playlist there,
 * and later expand and save requests read it. A cancel request is caught in onStartCommand on the
 * main thread, which sets volatile flags that the running worker checks after loading or
 * expanding.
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

public class Audioplayer_1589505250_91e765ece6_PlaylistManager extends IntentService {

    private static final String TAG = "PlaylistManager";

    /**
     * Action names are built from getActionPrefix() when the class initializes. Extras use fixed
     * keys, and EXTRA_FILENAME appears in both request and broadcast intents.
     */
    private static final String ACTION_LOAD     = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND   = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE     = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL   = getActionPrefix() + "action.CANCEL";
    
    private static final String BROADCAST_PLAYLIST_LOADED           = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED       = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED         = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED            = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR                     = getActionPrefix() + "broadcast.ERROR";

    private static final String EXTRA_FILENAME                      = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS             = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    private static final String EXTRA_FILES_RES_ID                  = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID                 = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID           = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID           = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING          = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS                        = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID                   = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID";
    
    private static final String PREFS_NAME      = "com.ixlerel.dev532338.app719647.Audioplayer_1589505250_91e765ece6." + TAG;
    private static final String PREF_STATUS     = "STATUS";
    
    /**
     * Default maximum age of one day, used when a load intent has no max-age extra.
     */
    private static final long MILLISECS_IN_DAY  = DateUtils.DAY_IN_MILLIS;

    /**
     * Static, so it outlives any one service instance. It is written by broadcastPlaylist on
     * success and by setCurrentPlaylist, and read by the expand and save actions.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private LocalBroadcastManager broadcaster;
    /**
     * These fields are written on the worker thread and read by onStartCommand and onDestroy on
     * the main thread, which is why they are volatile.
     */
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;  
    private volatile boolean cancelled;
    
    public Audioplayer_1589505250_91e765ece6_PlaylistManager() {
        super("Audioplayer_1589505250_91e765ece6_PlaylistManager");
        // Only the in-memory status starts as UNKNOWN. The persisted status keeps its old value
        // until the first setStatus call.
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel both loading and expanding if necessary, except when we are saving
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        // The expander is cancelled whatever the status, unlike the loader above.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs before the intent is queued, so a cancel reaches work already
        // running on the worker. The cancel intent is still passed to super, and onHandleIntent
        // then ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before reading, so isLoadingOrExpanding returns true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_DAY);
                // A null filename gives an error broadcast without a filename extra, because
                // broadcastError skips null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist p = loadPlaylist(filename, maxAge);
                // report a cancellation as an error instead of the playlist
                if (!cancelled && ((loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())))
                    broadcastPlaylist(p, filename); // a null playlist is broadcast as not loaded
                else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                return;
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                // Takes a snapshot of the shared playlist, so a concurrent setCurrentPlaylist does
                // not change the playlist being expanded.
                Playlist p = currentPlaylist;
                if (p == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = p.id;
                int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this check when the flag is set. savePlaylist then
                // rejects it and reports ERROR_SAVING.
                boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // This covers a cancel that arrived before expanding started. The request ends
                // here.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, p.id);
                    return;
                }
                else if (p != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander gets the id and name here. Artist, album, artwork, title,
                        // folder and context are copied from p before expand() runs.
                        expander = new Playlist.PlaylistExpander(p.id, p.name);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesArrayId);
                            String[] titles = res.getStringArray(titlesArrayId);
                            String[] descriptions = res.getStringArray(descriptionsArrayId);
                            String[] trackTypes = res.getStringArray(trackTypesArrayId);
                            expander.artist = p.artist;
                            expander.album = p.album;
                            expander.artwork = p.artwork;
                            expander.title = p.title;
                            expander.folder = p.folder;
                            expander.context = this;
                            newPlaylist = expander.expand(files, titles, descriptions, trackTypes)
                                            .getPlaylist();
                        }
                    }
                }
                // Cancellation is checked first, so a cancelled expansion reports
                // CANCELLED_EXPANDING even if it produced a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told first. broadcastPlaylist with a null filename then
                    // sends PLAYLIST_EXPANDED and makes newPlaylist the current playlist.
                    AudioService.playlistExpanded(newPlaylist);
                    broadcastPlaylist(newPlaylist, null);
                    // Saving runs after the broadcast, so the persisted EXPANDED status is
                    // replaced by SAVING and then by SAVED or ERROR_SAVING.
                    if (save)
                        savePlaylist(newPlaylist, filename);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                return;
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation was already handled in onStartCommand.
                return;
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is captured before the read, so the age is measured from when loading
                // began.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                // Returns without setting a status, so it stays LOADING. If the loader was
                // cancelled, onHandleIntent reports CANCELLED_LOADING. A plain failure leads to a
                // NOT_LOADED broadcast that still carries LOADING.
                if (loader.isCancelled() || loader.hasFailed())
                    return null;
                long age = now - loader.timestamp;
                // Example: a file saved 2 days ago with maxAge set to one day has age greater than
                // maxAge, so the result is STALE and null. A timestamp in the future (age < 0)
                // also counts as stale. A maxAge of 0 skips the check entirely.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                Playlist p = loader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.playlistLoaded(p);
                return p;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }
    
    private void savePlaylist(Playlist p, String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader with one built from p for writing. Because status is SAVING,
            // onDestroy leaves this loader uncancelled.
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null)
                return;
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or a failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    private void setStatus(PlaylistStatus s) {
        status = s;
        // Every status change is persisted at once with commit(), so getStatus in other components
        // sees it immediately.
        saveStatus(PREF_STATUS, s);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null) {
          SharedPreferences.Editor editor = settings.edit();
          if (editor != null) {
              // Stored as the enum constant's name, which getStatus turns back into a constant
              // with valueOf.
              editor.putString(key, status.name());
              editor.commit();
          }
        }
    }

    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing key gives UNKNOWN. A stored name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        if (settings != null && settings.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * These helpers read the persisted status, so they report the last recorded step even after
     * the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589505250_91e765ece6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of 0 disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    // a null filename marks an expanded playlist
    private void broadcastPlaylist(Playlist p, String filename) {
        if (p != null) {
            String action = BROADCAST_PLAYLIST_EXPANDED;
            if (filename != null)
                action = BROADCAST_PLAYLIST_LOADED;
            Intent intent = new Intent();
            intent.setAction(action);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared playlist is replaced only when a playlist was actually produced.
            currentPlaylist = p;
            if (filename != null)
                intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
            broadcaster.sendBroadcast(intent);
        }
        else {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status tells receivers why nothing was loaded, such as STALE, NOT_FOUND or
            // ERROR_LOADING.
            intent.putExtra(EXTRA_STATUS, status.name());
            intent.putExtra(EXTRA_FILENAME, filename);
            broadcaster.sendBroadcast(intent);
        }
    }
    
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name identifies which step failed or was cancelled. The filename and playlist
        // id are added only when known.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev532338.app719647.Audioplayer_1589505250_91e765ece6.PlaylistManager.";
    }
}
