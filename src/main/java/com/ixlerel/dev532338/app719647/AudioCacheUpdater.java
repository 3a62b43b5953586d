/*
 * Marks one entry of a cache file as downloaded. For SET_DOWNLOADED it checks the file name, key
 * and path extras, loads an AudioCacheMap from that file, sets the entry's path, permanent flag
 * and DOWNLOADED state, then saves the map back. The result goes out as a local SAVED, CANCELLED
 * or ERROR broadcast with the request's extras. As in AudioCacheSaver, the work runs on the
 * IntentService worker thread, the service goes foreground on API 26+ in onStartCommand, and a
 * CANCEL action sets the flag of whichever task, load or save, is current.
 */
package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

    private static String channelId = "audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;
    private LocalBroadcastManager broadcastManager;

    /**
     * Holds the load task, then the save task, and is null between them; it is read from the main
     * thread to cancel, hence volatile.
     */
    private volatile CancelableTask task;
    private boolean foreground;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        // The local copy makes sure cancel is called on the same object that passed the null
        // check, even if the worker thread swaps the field in between.
        final CancelableTask current = task;
        if (current != null) {
            current.cancel();
            task = null;
        }
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
                builder.setContentTitle(getString(R.string.audio_notification_saving));
                builder.setContentText("");
                builder.setCategory(Notification.CATEGORY_SERVICE);
                builder.setSmallIcon(R.drawable.ic_save_white_24dp);
                builder.setShowWhen(false);
                Notification notification = builder.build();
                foreground = true;
                startForeground(notificationId, notification);
            }
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.ixlerel.dev532338.app719647.AudioCacheUpdater.action.CANCEL")) {
                    // Same local-copy pattern as onDestroy, because the worker may replace or
                    // clear task while this runs.
                    CancelableTask current = task;
                    if (current != null) {
                        current.cancel();
                    }
                    stopForeground(true);
                    foreground = false;
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The label lets inner branches jump straight to the shared foreground cleanup, skipping
        // the trailing error broadcast.
        handle:
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev532338.app719647.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.AUDIO_CACHE_FILENAME");
                // The extras are checked in order: file name, then key, then path. The first one
                // that is null or empty sends ERROR, and the later ones are not read.
                if (filename == null || filename.isEmpty()) {
                    // send error
                    sendErrorBroadcast(intent);
                } else {
                    final String key = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.KEY");
                    if (key == null || key.isEmpty()) {
                        // send error
                        sendErrorBroadcast(intent);
                    } else {
                        final String path = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.PATH");
                        if (path == null || path.isEmpty()) {
                            // send error
                            sendErrorBroadcast(intent);
                        } else {
                            // Unlike AudioCacheSaver, the map is loaded fresh from the file rather
                            // than taken from AudioCacheService.
                            AudioCacheMap map = new AudioCacheMap();

                            task = new CancellationFlag();
                            try {
                                map.load(this, filename, task);
                                // The null check guards against onDestroy clearing task on the
                                // main thread during the load.
                                if (task != null && task.isCancelled()) {
                                    sendCancelledBroadcast(intent);
                                    task = null;
                                    // A cancelled load leaves the file as it was: no entry is
                                    // changed and nothing is saved.
                                    break handle;
                                }
                                // A FileNotFoundException does not stop the update; execution
                                // continues to set the entry and save it.
                                task = null;
                            } catch (FileNotFoundException e) {
                                // ignore
                            } catch (IOException e) {
                                e.printStackTrace();

                                // send error
                                sendErrorBroadcast(intent);
                                task = null;
                                break handle;
                            }

                            // All three changes apply to the same key before the single save, so a
                            // SAVED broadcast covers path, permanence and state together.
                            map.setFilePath(key, path);
                            map.setPermanent(key, true);
                            map.setStatus(key, CacheItem.CacheState.DOWNLOADED);

                            if (filename != null && !filename.isEmpty()) {
                                // The check after save reads a local reference, so the result
                                // still reflects this save's flag even if onDestroy nulls the
                                // field.
                                CancelableTask saveTask = new CancellationFlag();
                                task = saveTask;
                                try {
                                    map.save(this, filename, saveTask);
                                    if (saveTask.isCancelled()) {
                                        sendCancelledBroadcast(intent);
                                    } else {
                                        task = null;
                                        Intent intentM = new Intent();
                                        intentM.setAction("com.ixlerel.dev532338.app719647.AudioCacheUpdater.broadcast.SAVED");
                                        intentM.addCategory(Intent.CATEGORY_DEFAULT);
                                        if (intent != null) {
                                            intentM.putExtras(intent.getExtras());
                                        }
                                        broadcastManager.sendBroadcast(intentM);
                                    }
                                    // Both the cancelled and the saved outcome break out here;
                                    // only an IOException from save falls through to the error
                                    // broadcast below.
                                    break handle;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // send error
                            sendErrorBroadcast(intent);
                        }
                    }
                }
            } else if ("com.ixlerel.dev532338.app719647.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }

        // Runs for every intent, including CANCEL and invalid requests, and drops the notification
        // if this service raised it.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    /**
     * Builds the CANCELLED reply with the request's extras, the same way the SAVED reply is built
     * inline.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent intentM = new Intent();
        intentM.setAction("com.ixlerel.dev532338.app719647.AudioCacheUpdater.broadcast.CANCELLED");
        intentM.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            intentM.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(intentM);
    }

    /**
     * Builds the ERROR reply with the request's extras, shared by each validation failure and each
     * IOException path.
     */
    private void sendErrorBroadcast(Intent intent) {
        Intent intentM = new Intent();
        intentM.setAction("com.ixlerel.dev532338.app719647.AudioCacheUpdater.broadcast.ERROR");
        intentM.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            intentM.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(intentM);
    }

}
