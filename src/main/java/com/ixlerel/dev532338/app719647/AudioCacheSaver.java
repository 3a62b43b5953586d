/*
 * Runs queued save requests on the IntentService worker thread. Each intent names a cache file.
 * The matching AudioCacheMap is taken from AudioCacheService and written with a cancellation flag.
 * The outcome goes out as a local SAVED, CANCELLED or ERROR broadcast that carries the request's
 * extras. onStartCommand runs on the main thread before each intent is queued: on API 26 and later
 * it puts the service in the foreground, and a CANCEL action sets the current task's flag and
 * stops the service. The volatile task field is the only link between the two threads.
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

import java.io.IOException;

public class AudioCacheSaver extends IntentService {

    /**
     * Same channel id and notification id as AudioCacheUpdater, so both services post into one
     * channel and one notification slot.
     */
    private static String channelId = "audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;
    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread in onHandleIntent and read on the main thread in onStartCommand
     * and onDestroy, hence volatile.
     */
    private volatile CancelableTask task;
    /**
     * True from startForeground until the matching stopForeground, so each exit path removes the
     * notification only if it was shown.
     */
    private boolean foreground;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // NotificationChannel exists only from API 26, so older versions skip this and never enter
        // foreground mode below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            // A secret lock-screen entry with no badge, lights or vibration keeps the progress
            // notification quiet.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a save still in progress when the service is torn down, so map.save gets the
        // chance to stop early.
        if (task != null) {
            task.cancel();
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
            // Every non-null start on API 26+ shows the notification before anything else,
            // including starts that carry CANCEL.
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
                // CANCEL is acted on here, on the main thread, because onHandleIntent would reach
                // it only after the earlier queued intents finish; the volatile task lets it
                // interrupt a save already running.
                if (action.equals("com.ixlerel.dev532338.app719647.AudioCacheSaver.action.CANCEL")) {
                    if (task != null) {
                        task.cancel();
                    }
                    stopForeground(true);
                    foreground = false;
                    stopSelf();
                }
            }
        }

        // The superclass queues every intent, CANCEL included, for onHandleIntent and returns its
        // restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // CANCEL is fully handled in onStartCommand; its queued copy carries nothing to save.
        if ("com.ixlerel.dev532338.app719647.AudioCacheSaver.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        final String filename = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FILENAME");
        // The map must already be held by AudioCacheService; a missing map or a null or empty
        // filename leads to the ERROR branch.
        final AudioCacheMap map = AudioCacheService.getMap(filename);
        if (map != null && filename != null && !filename.isEmpty()) {
            // A fresh flag for each request, so a cancel aimed at an earlier save does not carry
            // over.
            task = new CancellationFlag();
            try {
                map.save(this, filename, task);
                // The flag, not an exception, tells whether save stopped because of a cancel, so
                // the same return path reports CANCELLED or SAVED.
                if (task.isCancelled()) {
                    Intent intentM = new Intent();
                    intentM.setAction("com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.CANCELLED");
                    intentM.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        // Copying the request's extras, FILENAME included, lets receivers match
                        // the reply to their own request.
                        intentM.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(intentM);
                }
                else {
                    Intent intentM = new Intent();
                    intentM.setAction("com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.SAVED");
                    intentM.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        intentM.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(intentM);
                }
            } catch (IOException e) {
                // An IOException from save is reported as ERROR; the task field keeps its flag
                // until the next request replaces it.
                e.printStackTrace();

                // send error
                Intent intentM = new Intent();
                intentM.setAction("com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.ERROR");
                intentM.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    intentM.putExtras(intent.getExtras());
                }
                broadcastManager.sendBroadcast(intentM);
            }
        }
        else {
            // send error
            Intent intentM = new Intent();
            intentM.setAction("com.ixlerel.dev532338.app719647.AudioCacheSaver.broadcast.ERROR");
            intentM.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                intentM.putExtras(intent.getExtras());
            }
            broadcastManager.sendBroadcast(intentM);
        }

        // Leaves foreground after each intent; a later start on API 26+ shows the notification
        // again.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

}
