package com.ixlerel.dev532338.app719647;

import android.os.Environment;

/**
 * The audio cache's settings: whether the storage that holds the cache directory is there, and the
 * switches the players read when they reconcile their lists with the cache.
 */
public final class CacheSettings {

    private CacheSettings() {
    }

    /**
     * True when external storage, where the cache directory lies, is mounted for writing.
     */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Downloaded tracks are kept in the cache and their files are checked against the cache map.
     */
    public static boolean isCachingEnabled() {
        return true;
    }

    /**
     * Downloads left queued (for example by a download cut short) are started again.
     */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }
}
