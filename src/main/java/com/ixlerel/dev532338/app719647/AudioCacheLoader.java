package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads one audio cache map from its file on the worker thread, registers it with
 * AudioCacheService under the file name, and reports LOADED, FILE_NOT_FOUND, CANCELLED or ERROR by
 * local broadcast with the request's extras copied (MERGE_AND_DELETE among them).
 */
public class AudioCacheLoader extends IntentService {

    private LocalBroadcastManager broadcastManager;
    private CancelableTask task;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags a load still running on the worker thread to stop.
        final CancelableTask current = task;
        if (current != null) {
            current.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.FILENAME");
        String result = "ERROR";
        if (filename != null && !filename.isEmpty()) {
            AudioCacheMap map = new AudioCacheMap();
            task = new CancellationFlag();
            try {
                map.load(this, filename, task);
                if (task.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.registerMap(filename, map);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
            task = null;
        }
        Intent intentM = new Intent();
        intentM.setAction("com.ixlerel.dev532338.app719647.AudioCacheLoader.broadcast." + result);
        intentM.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent.getExtras() != null) {
            intentM.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(intentM);
    }
}
