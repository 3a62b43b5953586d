/*
 * Keeps one live audio cache map for a service, starts downloads, saves and loads cache files
 * through helper services, and turns their local broadcasts into its own AudioCache broadcasts.
 * Callers reach it by started intents in onStartCommand or by calling its public methods through
 * the binder; enqueueDownload starts FileDownloader, counts a job and puts the service in the
 * foreground. The inner receivers update item states from the downloader, saver, loader and
 * updater results, and when the last counted job ends they save the map if it changed and leave
 * the foreground. The static mapRegistry is where maps are left under a cache filename when a save
 * or load is requested. The savingFile and loadingFile fields stop a second save or load of the
 * same name while one is running.
 */
package com.ixlerel.dev532338.app719647;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A started and bound Service. onBind hands out a ServiceBinder around this instance, and the
 * started actions are dispatched in onStartCommand. All state is kept in plain fields that the
 * receivers and public methods change with no locking.
 */
public class AudioCacheService extends Service implements AudioTask
{
    /**
     * Static registry of maps keyed by cache filename. Because it is static it lives for the whole
     * process, not just for one service instance. registerMap creates it lazily, and getMap
     * returns null while it is still absent.
     */
    private static Map<String, AudioCacheMap> mapRegistry;

    /**
     * Name of the cache file the live map belongs to. It stays empty until setCurrentCache runs.
     * While it is empty, saveCurrentCache starts nothing, because startSaver rejects an empty
     * filename.
     */
    private String currentCacheName = "";
    /**
     * A load to run once the current save finishes. The saver receiver starts it after SAVED,
     * CANCELLED or ERROR. It is cleared when that load starts or when a matching LOADED arrives.
     */
    private String pendingLoadName = "";
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Filename handed to the running saver. startSaver refuses a second save of the same name
     * while it is set. The saver receiver ignores broadcasts for other names and resets this field
     * to "" when the matching save ends.
     */
    private String savingFile;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Filename handed to the running loader. It works like savingFile: startLoader skips a repeat
     * request, and the loader receiver clears it on LOADED, CANCELLED, FILE_NOT_FOUND or ERROR for
     * that name.
     */
    private String loadingFile;
    /**
     * Turns a file removal reported by a map into a DELETED or ERROR broadcast. setCurrentCache
     * and the merge path attach it to every map the service adopts, so a loaded map reports
     * removals the same way the first one does.
     */
    private AudioCacheMap.FileRemovalListener deleteListener = new AudioCacheMap.FileRemovalListener() {
        @Override
        public final void onFileRemoved(String key, String path, boolean removed) {
            if (removed) {
                broadcastDeleted(key, path);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * The first live map, built with the same 1024 that getCacheCapacity returns. onCreate
     * replaces it if it is null or the EMPTY sentinel.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(1024, deleteListener);
    /**
     * Receives every item status change from the live map. It stamps lastAccessTime, broadcasts
     * STATUS_CHANGE and forwards the change to the optional listener.
     */
    private AudioTask.StatusCallback statusListener = new AudioTask.StatusCallback() {
        @Override
        public final void onStatusChanged(String s, CacheItem.CacheState cacheState) {
            // Moving lastAccessTime past lastSaveTime makes isDirty true. That is what lets
            // saveCurrentCache and ONLY_IF_CHANGED saves actually write the map after a change.
            lastAccessTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The state is sent as its enum name string, so a receiver can rebuild it with
            // CacheState.valueOf.
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.STATUS", cacheState.name());
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.FILE", s);
            broadcastManager.sendBroadcast(intent);
            if (listener != null) {
                listener.onStatusChanged(s, cacheState);
            }
        }
    };

    /**
     * Both timestamps start at 0, so a fresh service is not dirty until its first status change.
     * For example, a change at 1000 followed by a save at 2000 leaves isDirty false, and a later
     * change at 2500 makes it true again.
     */
    private long lastAccessTime;
    private long lastSaveTime;
    /**
     * Optional in-process callback that statusListener calls after each broadcast. It is
     * null-checked before use.
     */
    private AudioTask.StatusCallback listener;

    /**
     * Set in onCreate. Every broadcast from and to this service goes through
     * LocalBroadcastManager, so the broadcasts stay inside the app process.
     */
    LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    /**
     * Built lazily and reused, so each progress update only changes the text and the bar of the
     * same builder.
     */
    private NotificationCompat.Builder notificationBuilder;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Keys whose downloads count as a job. It is set back to null whenever it becomes empty, which
     * is why every remove site null-checks it and isPending treats null as "no keys".
     */
    private Set<String> pendingDownloads;
    /**
     * Number of downloads that called startForegroundNotification and have not yet ended. Each
     * terminal broadcast for a pending key lowers it, and it is clamped at 0. Reaching 0 triggers
     * saveCurrentCache and stopForeground(true).
     */
    private int activeJobs;

    /**
     * Handles results from AudioCacheUpdater. The downloader receiver starts that service to
     * record a download into a cache file other than the current one.
     */
    public class AudioCacheUpdaterReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String key = null;
            String filePath = null;
            // On SAVED, it fires the autoplay PendingIntent if one was requested and then reports
            // DOWNLOADED. The job count drops only for a key this instance still has as pending.
            if ("com.ixlerel.dev532338.app719647.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                key = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.KEY");
                if ((null != key) && key.length() > 0) {
                    filePath = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.PATH");
                    if (intent.getBooleanExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false)) {
                        PendingIntent apIntent = intent.getParcelableExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT");
                        if (null != apIntent) {
                            try {
                                // A cancelled PendingIntent is ignored. Autoplay is skipped, and
                                // the rest of the handling still runs.
                                apIntent.send();
                            } catch (PendingIntent.CanceledException ignores) {
                            }
                        }
                    }
                    // Example: two pending keys give activeJobs 2. The first SAVED lowers it to 1,
                    // so the service stays in the foreground. The second lowers it to 0, which
                    // saves the map if dirty and removes the notification.
                    if (isPending(key)) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                        broadcastDownloaded(key, filePath);
                        --activeJobs;
                        // Clamping keeps the count from staying negative when more end broadcasts
                        // arrive than jobs were counted.
                        if (activeJobs <= 0) {
                            activeJobs = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, filePath);
                    }
                }
            } else if ("com.ixlerel.dev532338.app719647.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                key = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.KEY");
                // CANCELLED and ERROR from the updater send no AudioCache broadcast of their own;
                // they only close the job for a pending key.
                if ((null != key) && key.length() > 0 && isPending(key)) {
                    pendingDownloads.remove(key);
                    if (pendingDownloads.isEmpty()) {
                        pendingDownloads = null;
                    }
                    --activeJobs;
                    if (activeJobs <= 0) {
                        activeJobs = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev532338.app719647.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                key = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.KEY");
                if ((null != key) && key.length() > 0 && isPending(key)) {
                    pendingDownloads.remove(key);
                    if (pendingDownloads.isEmpty()) {
                        pendingDownloads = null;
                    }
                    --activeJobs;
                    if (activeJobs <= 0) {
                        activeJobs = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Handles loader results in two modes. With MERGE_AND_DELETE, the request came from
     * loadAndMerge and the loaded file is folded into the current map and then removed. Without
     * it, the result of startLoader is adopted as the current map.
     */
    public class AudioCacheLoaderReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String name = null;
            if ("com.ixlerel.dev532338.app719647.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                name = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FILENAME");
                if (null != name && name.length() > 0) {
                    if (intent.getBooleanExtra("com.ixlerel.dev532338.app719647.extra.MERGE_AND_DELETE", false)) {
                        // merge the loaded map into the current one, then drop its file and registry entry
                        boolean handled = false;
                        // The current cache's own file is never merged into itself, so a
                        // MERGE_AND_DELETE result for currentCacheName does nothing.
                        if (name.length() > 0 && !name.equals(currentCacheName)) {
                            // Reads the map registered under the loaded file's name. If none is
                            // registered, nothing is merged and no LOADED broadcast is sent.
                            AudioCacheMap newmap = getMap(name);
                            if (null != newmap) {
                                newmap.removalListener = deleteListener;
                                newmap.statusListener = statusListener;
                                // Entries of the live map are merged into the loaded map, which
                                // then becomes the live map and takes over both listeners.
                                if (newmap != cacheMap && null != cacheMap) {
                                    newmap.merge(cacheMap);
                                }
                                cacheMap = newmap;
                                // Registering under currentCacheName means a later save of the
                                // current cache writes the merged result.
                                registerMap(currentCacheName, cacheMap);
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The file is deleted asynchronously and the
                                // deletion result is ignored.
                                File file = getFileStreamPath(name);
                                String filePath = file.getAbsolutePath();
                                if
                                        (file.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public final void onDeleted(boolean b) {
                                        }
                                    }).execute(filePath);
                                }
                                // Marking the name as not found makes loadAndMerge skip it from
                                // now on, so a merged file is never loaded again even if the
                                // delete failed.
                                markNotFound(AudioCacheService.this, name);
                                if (null != name && name.length() > 0) {
                                    if (null != mapRegistry) {
                                        mapRegistry.remove(name);
                                    }

                                }
                                handled = true;
                            }
                        }
                        if (handled) {
                            // Stamping lastAccessTime marks the merged map dirty, so the next
                            // saveCurrentCache writes it.
                            lastAccessTime = System.currentTimeMillis();
                            broadcastLoaded(name);
                        }
                    } else if (name.equals(currentCacheName)) {
                        // setCurrentCache finds the map registered under the name and adopts it.
                        // If it differs from the live map, the live map is merged into it.
                        setCurrentCache(name, true);
                        if (name.equals(pendingLoadName)) {
                            pendingLoadName = "";
                        }
                        lastAccessTime = System.currentTimeMillis();
                        broadcastLoaded(name);
                        loadingFile = "";
                    }

                }
            } else if ("com.ixlerel.dev532338.app719647.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                name = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FILENAME");
                // Only the load in flight is reported as cancelled; stale broadcasts are dropped.
                if (null != name && name.equals(loadingFile)) {
                    broadcastCancelled(name);
                    loadingFile = "";
                }
            } else if ("com.ixlerel.dev532338.app719647.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                name = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FILENAME");
                // In merge mode a missing file is only recorded as not found. In plain mode a
                // missing file for the running load is reported as an error with an empty FILE
                // extra.
                if (intent.getBooleanExtra("com.ixlerel.dev532338.app719647.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, name);
                } else if (null != name && name.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            } else if ("com.ixlerel.dev532338.app719647.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                name = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FILENAME");
                // Errors from a merge load are not broadcast; only the running plain load reports
                // ERROR.
                if (!intent.getBooleanExtra("com.ixlerel.dev532338.app719647.extra.MERGE_AND_DELETE", false) &&
                        null != name && name.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Handles saver results for the filename in savingFile. Whether the save succeeded, was
     * cancelled or failed, it clears savingFile and then starts any queued load.
     */
    public class AudioCacheSaverReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive
                (Context context, Intent intent) {
            String action = intent.getAction();
            String filename = null;
            if ("com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                filename = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FILENAME");
                if (null != filename &&
                        filename.equals(savingFile)) {
                    // Setting lastSaveTime clears isDirty until the next status change stamps
                    // lastAccessTime again.
                    lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(savedIntent);
                    savingFile = "";
                    // The queued load starts only after the save for savingFile has ended.
                    if (null
                            != pendingLoadName &&
                            pendingLoadName.length() > 0) {
                        startLoader(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            } else if
                    ("com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                filename = intent.getStringExtra
                        ("com.ixlerel.dev532338.app719647.extra.FILENAME");
                if (null != filename &&
                        filename.equals(savingFile)) {
                    // The saver's cancellation is passed on as an AudioCache CANCELLED with the
                    // filename.
                    broadcastCancelled(filename);
                    savingFile = "";
                    if (null != pendingLoadName && pendingLoadName.length() > 0) {
                        startLoader(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            } else if
                    ("com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                filename = intent.getStringExtra
                        ("com.ixlerel.dev532338.app719647.extra.FILENAME");
                if (null != filename &&
                        filename.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (null != pendingLoadName && pendingLoadName.length() > 0) {
                        startLoader(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles FileDownloader broadcasts. A broadcast counts as local when its AUDIO_CACHE_FILENAME
     * equals currentCacheName (ret). A broadcast for another cache is still applied when the live
     * map already has the key.
     */
    public class FileDownloaderReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive
                (Context
                         context, Intent intent) {
            String action =
                    intent.getAction();
            String key = null;
            String toPath = null;
            long progressBytes = 0;
            long totalBytes = 0;
            PendingIntent apIntent = null;
            String filePath = null;
            boolean ret = false;
            // Example: a download started while the cache was "a", arriving after a switch to "b",
            // gives ret false. It then updates the live map only if that map holds the key.
            String cacheName = intent.getStringExtra(
                    "com.ixlerel.dev532338.app719647.extra.AUDIO_CACHE_FILENAME");
            if (null
                    != cacheName &&
                    cacheName.equals(currentCacheName)) {
                ret = true;
            }
            if ("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                key = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI");
                if ((null != key) && key.length() > 0) {
                    // DOWNLOADING sets the item state, adds the key to pending and passes FROM_URI
                    // and TO_PATH on as AudioCache DOWNLOADING. Adding a key that is already
                    // pending changes nothing, because pending is a set.
                    if ((ret || cacheMap.hasItem(key))) {
                        toPath =
                                intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.TO_PATH");
                        cacheMap.setStatus(key,
                                CacheItem.CacheState.DOWNLOADING);
                        addPending(key);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.ixlerel.dev532338.app719647.AudioCache.broadcast.DOWNLOADING");
                        broadcastIntent.addCategory(Intent
                                .CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI",
                                key);
                        broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TO_PATH",
                                toPath);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            if ("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                key = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI");
                if ((null != key) && key.length() > 0) {
                    if
                            (ret ||
                            cacheMap.hasItem(key)) {
                        toPath = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.TO_PATH");
                        // A finished download is made permanent and set to DOWNLOADED before any
                        // autoplay or broadcast.
                        cacheMap.setPermanent(key, true);
                        cacheMap.setStatus(key, CacheItem.CacheState.DOWNLOADED);
                        if
                                (intent.getBooleanExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false)) {
                            apIntent = intent.getParcelableExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT");
                            if
                                    (null != apIntent) {
                                try {
                                    apIntent.send();
                                } catch
                                        (PendingIntent.CanceledException ignores) {
                                }
                            }
                        }
                        boolean wasPending;
                        // A job ends only for the current cache or for a key still pending.
                        // Example: ret false and the key not pending gives wasPending false, so
                        // the item is updated and reported but activeJobs is unchanged.
                        if
                                (!ret &&
                                !isPending(key)) {
                            wasPending = false;
                        } else {
                            wasPending = true;
                        }
                        // The key is removed from pending whether or not it counted as a job, and
                        // the set is dropped to null once it is empty.
                        if
                                (null != pendingDownloads) {
                            pendingDownloads.remove(key);
                            if
                                    (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, toPath);
                        if
                                (wasPending) {
                            --activeJobs;
                            if
                                    (activeJobs <= 0) {
                                activeJobs = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                    // This runs even when the block above also ran, so a download for another
                    // cache whose key is also in the live map updates both. The handoff happens
                    // only when the cache name, key and path are all non-empty.
                    if (!ret) {
                        // the download belongs to another cache file: let the updater record it there
                        toPath = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.TO_PATH");
                        if
                                (null != cacheName && !cacheName.isEmpty()) {
                            if (null != key && !key.isEmpty()) {
                                if (null != toPath && !toPath.isEmpty()) {
                                    Intent updaterIntent = new Intent(
                                            "com.ixlerel.dev532338.app719647.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                            getApplicationContext(), AudioCacheUpdater.class);
                                    if (null != intent) {
                                        // All of the downloader's extras are copied first, and the
                                        // three explicit puts then set the cache name, key and
                                        // path the updater reads.
                                        updaterIntent.putExtras(intent.getExtras());
                                    }
                                    updaterIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUDIO_CACHE_FILENAME", cacheName);
                                    updaterIntent.putExtra("com.ixlerel.dev532338.app719647.extra.KEY", key);
                                    updaterIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PATH", toPath);
                                    // ContextCompat.startForegroundService calls
                                    // startForegroundService on Android O and later and
                                    // startService before that.
                                    ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // PROGRESS updates the shared notification with the file name and byte counts and
                // changes no item state.
                key =
                        intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI");
                if ((null != key) &&
                        key.length() > 0) {
                    if ((ret || cacheMap.hasItem(key))) {
                        progressBytes =
                                intent.getLongExtra("com.ixlerel.dev532338.app719647.extra.PROGRESS_BYTES",
                                        0);
                        totalBytes =
                                intent.getLongExtra("com.ixlerel.dev532338.app719647.extra.TOTAL_BYTES",
                                        0);
                        toPath =
                                intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.TO_PATH");
                        filePath =
                                "";
                        if
                                (null != toPath) {
                            // The display name is whatever follows the last separator, with '\'
                            // tried only when no '/' exists. "/x/a.mp3" gives "a.mp3",
                            // "C:\x\b.ogg" gives "b.ogg", a path with no separator is kept whole,
                            // and a missing path gives "".
                            int
                                    pos =
                                    toPath.lastIndexOf('/');
                            if (pos
                                    < 0) {
                                pos = toPath
                                        .lastIndexOf('\\');
                            }
                            if
                                    (pos >= 0) {
                                filePath
                                        = toPath.substring(pos + 1);
                            } else {
                                filePath
                                        = toPath;
                            }
                        }
                        // Byte counts are narrowed to int for setProgress. A missing extra reads
                        // as 0.
                        Notification notification = getNotificationBuilder()
                                .setContentText(filePath)
                                .setProgress((int) totalBytes, (int) progressBytes, false)
                                .build();
                        // This uses the same notification id as startForeground, so the update
                        // replaces the foreground notification rather than adding a second one.
                        notificationManager.notify(R.id.audio_download_notification,
                                notification);
                    }
                }
            } else if
                    ("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.CANCELLED".equals(action)) {
                key =
                        intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI");
                if ((null != key) &&
                        key.length() > 0) {

                    if ((ret || cacheMap.hasItem(key))) {
                        cacheMap.setStatus(key, CacheItem.CacheState.CANCELLED);
                        // As with DOWNLOADED, a cancellation ends a job only for the current cache
                        // or a pending key.
                        if (ret || isPending(key)) {
                            if
                                    (null != pendingDownloads) {
                                pendingDownloads.remove(key);
                                if
                                        (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            --activeJobs;
                            if (activeJobs <=
                                    0) {
                                activeJobs = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.ERROR".equals(action)) {
                key = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI");
                if ((null != key) && key.length() > 0) {
                    if ((ret || cacheMap.hasItem(key))) {
                        cacheMap.setStatus(key, CacheItem.CacheState.ERROR);
                        // toPath is reused to hold the error message, which goes out in the FILE
                        // extra of the ERROR broadcast. Without a message, broadcastError sends an
                        // empty FILE instead.
                        toPath = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE");
                        if ((null != toPath) && toPath.length() > 0) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FILE", toPath);
                            broadcastManager.sendBroadcast(errorIntent);
                        } else {
                            broadcastError();
                        }
                        if (ret || isPending(key)) {
                            if (null != pendingDownloads) {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            --activeJobs;
                            if (activeJobs <= 0) {
                                activeJobs = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the notification channel, makes sure a live map exists with its status listener, and
     * registers the four local receivers. The null checks on the receiver fields keep each
     * receiver from being registered twice.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on. The id "audio_cache" must match the one
        // given to the builder in getNotificationBuilder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDesc = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", channelDesc, importance);
            // The channel is low importance, hidden on the lock screen, and has no badge, lights
            // or vibration.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The EMPTY sentinel is replaced the same way as null, so the service never works on the
        // shared empty map.
        if (null == cacheMap ||
                AudioCacheMap.EMPTY ==
                        cacheMap) {
            cacheMap =
                    new AudioCacheMap(1024, deleteListener);
        }
        cacheMap.statusListener = statusListener;
        if
                (null == downloaderReceiver) {
            IntentFilter intentFilter =
                    new IntentFilter("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.DOWNLOADED"
                    );
            intentFilter.addAction("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver =
                    new FileDownloaderReceiver();
            if
                    (null != downloaderReceiver) {
                broadcastManager.registerReceiver
                        (downloaderReceiver, intentFilter);
            }
        }
        if (null
                == saverReceiver) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (null != saverReceiver) {
                broadcastManager.registerReceiver(saverReceiver, intentFilter);
                savingFile = "";
            }
        }
        if (null == loaderReceiver) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (null != loaderReceiver) {
                broadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFile = "";
            }
        }
        if (null == updaterReceiver) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (null != updaterReceiver) {
                broadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    /**
     * Dispatches on the intent action. START and SET_ITEM do nothing beyond starting the service.
     * START_NOT_STICKY means the system does not recreate the service by itself after the process
     * is killed.
     */
    @Override
    public
    int onStartCommand(Intent
                               intent, int flags, int startId) {
        String action = intent.getAction();
        if (!action.equals("com.ixlerel.dev532338.app719647.AudioCache.action.START")) {
            if
                    (action.equals("com.ixlerel.dev532338.app719647.AudioCache.action.SAVE_CACHE")) {
                String filename =
                        intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FILENAME");
                // An empty or missing FILENAME falls back to currentCacheName. If both are empty,
                // saveCache passes an empty name, and startSaver then starts nothing.
                if ((null == filename || filename.length() == 0) && null != currentCacheName && currentCacheName.length() > 0) {
                    filename = currentCacheName;
                }
                boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev532338.app719647.extra.ONLY_IF_CHANGED", false);
                // With ONLY_IF_CHANGED set, the save runs only when a status change came after the
                // last successful save.
                if (!onlyIfChanged || isDirty()) {
                    saveCache
                            (filename);
                }
            } else if
                    (action.equals("com.ixlerel.dev532338.app719647.AudioCache.action.LOAD_CACHE")) {
                String filename =
                        intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FILENAME");
                // The same fallback applies to loads. The actual start is guarded by startLoader's
                // empty-name and same-name checks.
                if ((null == filename || filename.length() == 0) && null != currentCacheName && currentCacheName.length() > 0) {
                    filename = currentCacheName;
                }
                startLoader(filename);
            } else if (
                    action.equals("com.ixlerel.dev532338.app719647.AudioCache.action.SET_ITEM")
                    ) {
            } else if (action.equals("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD")) {
                String key = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev532338.app719647.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false);
                PendingIntent apIntent = intent.getParcelableExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT");
                enqueueDownload(key, overwrite, autoplay, apIntent);
            } else if (action.equals("com.ixlerel.dev532338.app719647.AudioCache.action.DELETE")) {
                String key = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI");
                deleteCached(key);
            }
        }
        return START_NOT_STICKY;
    }


    /**
     * Every call counts one job. Repeated startForeground calls with the same id update the one
     * ongoing notification.
     */
    private void startForegroundNotification(Notification notification) {
        ++activeJobs;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Writes the live map under currentCacheName only when isDirty is true. The receivers call it
     * when the job count reaches 0, and onDestroy calls it too.
     */
    private void saveCurrentCache() {
        if (isDirty()) {
            long timestamp = System.currentTimeMillis();
            startSaver(currentCacheName, cacheMap);
        }
    }

    private void saveCache
            (String filename) {
        startSaver(filename, cacheMap);
    }

    /**
     * Starts nothing for an empty name, a null map, or a name already being saved. The intent
     * carries only the filename; the map is left in the static registry under that name, where
     * getMap can find it.
     */
    private void startSaver
            (String filename
                    , AudioCacheMap map) {
        if (null != filename && filename.length()
                > 0 &&
                null != map &&
                !filename.equals
                        (savingFile)) {
            Intent intent = new Intent(AudioCacheService.this,
                    AudioCacheSaver.class);
            registerMap(filename, map);
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.FILENAME", filename);
            // savingFile is set before the start, so a second request for the same name is dropped
            // until a saver broadcast for it arrives.
            savingFile = filename;
            ContextCompat
                    .startForegroundService(AudioCacheService.this, intent);
        }
    }

    /**
     * Starts AudioCacheLoader for a non-empty name that is not already loading. The outcome comes
     * back to AudioCacheLoaderReceiver.
     */
    final void startLoader
            (String
                     filename) {
        if (null
                != filename &&
                filename.length() > 0 &&
                !filename
                        .equals(loadingFile)) {
            Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.FILENAME", filename);
            loadingFile = filename;
            startService(intent);
            // Starting the queued name counts as serving it, so the saver receiver will not start
            // it a second time.
            if (filename.equals(pendingLoadName)) {
                pendingLoadName = "";
            }
        }
    }

    /**
     * An empty or null key is ignored. A null map removes the entry, and any other map replaces
     * whatever was registered under the key.
     */
    public static
    void registerMap
            (String
                     key, AudioCacheMap map) {
        if (null != key &&
                key.length() > 0) {
            if (null == mapRegistry) {
                mapRegistry = new ConcurrentHashMap<String, AudioCacheMap>();
            }

            if (null != mapRegistry) {

                if (null != map) {
                    mapRegistry.put(key, map);
                } else {
                    mapRegistry.remove(key);
                }
            }
        }
    }

    /**
     * Returns null for an empty key, before any registration, or for an unknown key.
     */
    public static
    AudioCacheMap getMap(String
                                 key)
    {
        if (null != key &&
                key.length() > 0)
        {
            if (null !=
                    mapRegistry)
            {
                return mapRegistry.get(key);
            }
        }
        return null;
    }


    /**
     * Asks the loader to read another cache file so the result can be folded into the live map.
     * The result is handled in the MERGE_AND_DELETE branch of the loader receiver. The current
     * cache's own file is skipped, and so is any name flagged by markNotFound in the same
     * preferences file.
     */
    public final
            void loadAndMerge
            (String
                     name) {
        if (name.length() > 0) {
            if (name.length() > 0) {
                boolean notfound = false;
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (null != prefs) {
                    // The flag key is "notfound_" plus the file name, matching what markNotFound
                    // writes.
                    notfound = prefs.getBoolean(PREF_NOT_FOUND + name, false);
                }
                if (!notfound &&
                        !name.equals(currentCacheName))
                {
                    Intent loaderIntent = new Intent(AudioCacheService
                            .this, AudioCacheLoader.class);
                    loaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FILENAME", name);
                    loaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.MERGE_AND_DELETE", true);
                    startService(loaderIntent);
                }
            }
        }
    }

    /**
     * Makes name the current cache. If a map is registered under the name, it is adopted with the
     * service's listeners. If not, a fresh map is registered under the name and a load is started.
     * With merge set, the previous live map's entries are merged into the new one.
     */
    private
    void setCurrentCache
            (String
                     name, boolean merge)
    {
        AudioCacheMap map = getMap(name);
        if (null == map)
        {
            // Example: switching to "b" with nothing registered creates an empty map, copies in
            // the old entries if merge is set, registers it as "b" and starts loading "b". The
            // later LOADED for "b" then adopts the loaded map.
            AudioCacheMap previous = cacheMap;
            cacheMap =
                    new AudioCacheMap(1024, deleteListener);
            if (merge && null != previous) {
                cacheMap.merge(previous);
            }
            cacheMap.statusListener = statusListener;
            registerMap(name, cacheMap);
            startLoader(name);
        } else
        {
            map.removalListener = deleteListener;
            map.statusListener = statusListener;
            if
                    (merge &&
                    null != cacheMap &&
                    map !=
                            cacheMap)
            {
                map.merge(cacheMap);
            }
            cacheMap = map;
        }
        // currentCacheName is set last but before any loader broadcast can arrive, so the LOADED
        // check against it matches the requested name.
        currentCacheName = name;
    }

    /**
     * Same name: nothing happens. No current name yet: the live map's entries are merged into the
     * new cache. Otherwise the live map is registered and saved under the old name first, and the
     * new cache starts without the old entries. Example: going from "a" to "b" saves "a", then
     * loads "b" unmerged.
     */
    public final
            void switchCache
            (String
                     name) {
        if (name.length() > 0) {
            if (null != cacheMap) {
                if (name.equals(currentCacheName)) {
                    return;
                }
                if (null == currentCacheName || currentCacheName.length() <= 0) {
                    setCurrentCache(name, true);
                    return;
                }
                registerMap(currentCacheName, cacheMap);
                saveCache(currentCacheName);
            }
            setCurrentCache(name, false);
        }
    }

    /**
     * Dirty means some status change is newer than the last successful save.
     */
    private
    boolean isDirty()
    {
        return lastAccessTime > lastSaveTime;
    }

    /**
     * The set is created on first use because every removal site drops it back to null once it is
     * empty.
     */
    private
    void addPending
            (String
                     key) {
        if (null == pendingDownloads) {
            pendingDownloads = new
                    ArraySet<>();
        }
        pendingDownloads.add(key);
    }

    /**
     * Null-safe for both a missing set and a null key.
     */
    final boolean
    isPending
            (String key
            ) {
        return null != pendingDownloads && null != key && pendingDownloads.contains(key);
    }

    /**
     * Plain download with no overwrite and no autoplay. It returns whatever enqueueDownload
     * returns.
     */
    public final
    boolean download
            (String
                     key) {
        return enqueueDownload(key, false, false, null);
    }

    /**
     * Built on the first call and then reused: ongoing, alerting only once, with no timestamp, on
     * the "audio_cache" channel. Callers change only the content text and the progress bar.
     */
    private
    NotificationCompat.Builder getNotificationBuilder
            ()
    {
        if (null == notificationBuilder)
        {
            notificationBuilder = new NotificationCompat.Builder
                    (getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string
                            .status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen
                            (false);
        }
        return notificationBuilder;
    }

    /**
     * Returns true when the key is already pending, when a cached file for it still exists, or
     * when a download was started. It returns false for a null map, an empty key or unavailable
     * storage. Only the download-started path counts a job and goes foreground.
     */
    public final
            boolean enqueueDownload(String
                                            key, boolean overwrite, boolean autoplay, PendingIntent intent){
        if
                (isPending(key)) {
            return true;
        }

        if(null!=cacheMap&&
                null !=
                key && key.length() > 0) {
            // A key the map reports as cached whose file has gone missing falls through and is
            // downloaded again.
            if(!overwrite&&
                    cacheMap.isCached(key)) {
                // already in cache: mark it ready and report it
                String filepath = cacheMap.getFilePath(key);
                File file = new File(filepath);
                if (file.exists()) {
                    cacheMap.setStatus(key, CacheItem.CacheState.READY);
                    broadcastAlreadyCached(key, filepath);
                    return true;
                }
            }
            // If storage is unavailable, no state changes and the method returns false.
            if (CacheSettings.isStorageAvailable()) {
                cacheMap.setStatus(key, CacheItem.CacheState.QUEUED);
                // The cache directory is created before the path is built, so the downloader has
                // somewhere to write.
                new File(cacheMap.getDirectory()).mkdirs();
                String tempPath = cacheMap.createFilePath(key);
                cacheMap.setFilePath(key, tempPath);
                Intent downloaderIntent = new Intent(AudioCacheService
                        .this, FileDownloader.class);
                downloaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", key);
                downloaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TO_PATH", cacheMap.getFilePath(key));
                downloaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.ACCEPT_HEADER", "audio/*");
                downloaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", autoplay);
                // Tags the download with the cache that was current when it started, which is how
                // the receivers later compute ret.
                downloaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUDIO_CACHE_FILENAME", currentCacheName);
                downloaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TIMESTAMP", System.currentTimeMillis());
                if (null !=
                        intent) {
                    downloaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT", intent);
                }

                // The overwrite argument only decides whether the cached check above is skipped.
                // The downloader itself is always passed false.
                downloaderIntent.putExtra("com.ixlerel.dev532338.app719647.extra.OVERWRITE", false);
                // reject responses served as HTML pages
                ArrayList<String> unacceptable = new ArrayList<>();
                unacceptable.add("text/html");
                downloaderIntent.putStringArrayListExtra
                        ("com.ixlerel.dev532338.app719647.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                // A job is counted only for a download that is started, so each one is ended by
                // the downloader's or updater's broadcast for the key.
                startForegroundNotification(getNotificationBuilder()
                        .setContentText("")
                        .build());
                // The key is added to pending after the service start, but still within this call,
                // before any broadcast for it can be delivered.
                startService
                        (downloaderIntent);
                addPending
                        (key);
                return true;
            }
        }
        return false;
    }

    /**
     * A cancel is sent only for QUEUED or DOWNLOADING items, tagged with the current cache name.
     * The outcome arrives as the downloader's CANCELLED broadcast and is handled in
     * FileDownloaderReceiver.
     */
    public final void cancelDownload
            (String
                     key) {
        if ((null != cacheMap) && null != key && key.length() > 0) {
            CacheItem.CacheState st = cacheMap.getStatus(key);
            if (st == CacheItem.CacheState.QUEUED ||
                    st == CacheItem.CacheState.DOWNLOADING
                    ) {
                Intent cancel
                        = new Intent("com.ixlerel.dev532338.app719647.FileDownloader.action.CANCEL",
                        null, getApplicationContext(), FileDownloader.class);
                cancel.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", key);
                cancel.putExtra("com.ixlerel.dev532338.app719647.extra.TIMESTAMP", System.currentTimeMillis());
                cancel.putExtra("com.ixlerel.dev532338.app719647.extra.AUDIO_CACHE_FILENAME", currentCacheName);
                startService(cancel);
            }
        }
    }

    /**
     * Returns true whenever the map reports the key as cached, even if its path is empty or the
     * delete later fails. It returns false for a null map, an empty key, unavailable storage or a
     * key that is not cached.
     */
    public final boolean deleteCached(String key) {
        if ((null == cacheMap) || null == key || key.length() <= 0 || !CacheSettings.isStorageAvailable()) {
            return false;
        }

        boolean isCached = cacheMap.isCached(key);
        if (isCached) {
            final String name = key;
            // The callback holds the map that was live when the delete started, so a later cache
            // switch does not redirect its update.
            final AudioCacheMap map = cacheMap;
            final String path = cacheMap.getFilePath(key);
            if (null != path && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public final void onDeleted(boolean result) {
                            if (result) {
                                map.setPermanent(name, false);
                                // After a delete, the item is no longer permanent and is set to
                                // READY, and the result is reported as DELETED.
                                map.setStatus(name, CacheItem.CacheState.READY);
                                broadcastDeleted(name, path);
                            } else {
                                broadcastErrorMessage(name,
                                        getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    }).execute(path);
                } else {
                    // A file that is already gone is treated as deleted at once, with no async
                    // task and no broadcast.
                    cacheMap.setPermanent(key, false);
                    cacheMap.setStatus(key, CacheItem.CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * This and the accessors below pass through to the live map. Once onDestroy has cleared the
     * map, they return "", CacheItem.empty(), false, or do nothing.
     */
    public final String getCacheDirectory() {
        if (null != cacheMap) {
            return cacheMap.getDirectory();
        }
        return "";
    }

    public final CacheItem getCacheItem(String key) {
        if (null != cacheMap) {
            return cacheMap.getItem(key);
        }
        return CacheItem.empty();
    }

    public final boolean hasItem(String key) {
        return null != cacheMap && cacheMap.hasItem(key);
    }

    public final boolean isCached(String key) {
        return null != cacheMap && cacheMap.isCached(key);
    }

    public final void setPermanent(String key, boolean value) {
        if (null != cacheMap) {
            cacheMap.setPermanent(key, value);
        }
    }

    public final void setSize(String key, int size) {
        if (null != cacheMap) {
            cacheMap.setSize(key, size);
        }
    }

    public final void setStatus(String key, CacheItem.CacheState status) {
        if (null != cacheMap) {
            cacheMap.setStatus(key, status);
        }
    }

    public final void setSizeAndStatus(String key, int size, CacheItem.CacheState status) {
        if (null != cacheMap) {
            cacheMap.setSizeAndStatus(key, size, status);
        }
    }

    public final String getFilePath(String key) {
        if (null != cacheMap) {
            return cacheMap.getFilePath(key);
        }
        return "";
    }

    public final String getTempPath(String key) {
        if (null != cacheMap) {
            return cacheMap.getTempPath(key);
        }
        return "";
    }

    /**
     * Unregisters all four receivers, then saves the map if it is dirty. savingFile is reset
     * before the save, so an earlier unfinished save of the same name does not block it. The map
     * stays reachable through the registry after this service lets it go.
     */
    @Override
    public void onDestroy() {
        if (null != downloaderReceiver) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (null != saverReceiver) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if (null != loaderReceiver) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (null != updaterReceiver) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveCurrentCache();
        if (null != cacheMap) {
            // Detaching the listeners keeps a map that is still registered from calling back into
            // the destroyed service.
            cacheMap.statusListener = null;
            cacheMap.removalListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder around this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the platform to call onRebind when clients bind again later.
        return true;
    }

    /**
     * The broadcast helpers below all use CATEGORY_DEFAULT, the same category this service's own
     * receivers filter on.
     */
    final void broadcastDownloaded(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyCached(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The generic error carries an empty FILE extra and no message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for delete failures, carrying the item key and a message.
     */
    final void broadcastErrorMessage(String file, String errorMesage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev532338.app719647.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE", errorMesage);
        intent.putExtra("com.ixlerel.dev532338.app719647.extra.FILE", file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Prefix for the per-file not-found flags in the "AudioCacheService" preferences.
     */
    private final static String PREF_NOT_FOUND = "notfound_";

    /**
     * Sets the flag that makes loadAndMerge skip this file. apply writes asynchronously, but later
     * reads in the same process see the new value at once. A null or empty name is ignored.
     */
    private static void markNotFound(Context context, String filename) {
        if (null != filename && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (null != prefs) {
                SharedPreferences.Editor editor = prefs.edit();
                if (null != editor) {
                    editor.putBoolean(PREF_NOT_FOUND + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * The same 1024 literal this service passes each time it creates a map.
     */
    static int getCacheCapacity() {
        return 1024;
    }
}
