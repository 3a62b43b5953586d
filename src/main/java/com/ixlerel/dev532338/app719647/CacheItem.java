package com.ixlerel.dev532338.app719647;

/**
 * What the audio cache records for one URI: the name of its file in the cache directory, its
 * state, whether it is kept (downloaded for good), and its size.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
    }

    public String fileName = "";
    public CacheState state = CacheState.NONE;
    public boolean permanent;
    public int size;

    CacheItem() {
    }

    CacheItem(CacheItem other) {
        fileName = other.fileName;
        state = other.state;
        permanent = other.permanent;
        size = other.size;
    }

    /**
     * A new item with no file, in state NONE.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
