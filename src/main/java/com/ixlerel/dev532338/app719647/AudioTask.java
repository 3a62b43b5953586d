package com.ixlerel.dev532338.app719647;

/**
 * A piece of the audio machinery that reports cache status changes.
 */
public interface AudioTask {

    interface StatusCallback {
        void onStatusChanged(String key, CacheItem.CacheState state);
    }
}
