package com.ixlerel.dev532338.app719647;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's record: a CacheItem for each URI, at most capacity of them, whose files lie in
 * one cache directory. Past capacity the least recently used items that are not permanent are
 * dropped with their files. Methods are synchronized: the service, the players' background passes
 * and the saver's worker thread use one map.
 */
public class AudioCacheMap {

    public interface FileRemovalListener {
        void onFileRemoved(String key, String path, boolean removed);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private static final int FILE_VERSION = 1;

    AudioTask.StatusCallback statusListener;
    FileRemovalListener removalListener;
    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    public AudioCacheMap() {
        this(AudioCacheService.getCacheCapacity(), null);
    }

    public AudioCacheMap(int capacity, FileRemovalListener removalListener) {
        this.capacity = capacity;
        this.removalListener = removalListener;
    }

    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev532338.app719647/files/audio_cache").getAbsolutePath();
    }

    /**
     * A path in the cache directory for the URI's file, named after the URI.
     */
    public String createFilePath(String key) {
        String name = Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
        return new File(getDirectory(), name).getAbsolutePath();
    }

    /**
     * For a key the map holds, the path of its file ("" when it has none); any other string is
     * taken as a file name in the cache directory.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        String name = item != null ? item.fileName : key;
        return name != null && name.length() > 0 ? new File(getDirectory(), name).getAbsolutePath() : "";
    }

    public String getTempPath(String key) {
        String path = getFilePath(key);
        return path.length() > 0 ? path + ".tmp" : "";
    }

    public synchronized void setFilePath(String key, String path) {
        CacheItem item = item(key);
        if (item != null) {
            item.fileName = new File(path).getName();
        }
    }

    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    /**
     * True for a permanent item, one whose download finished and was not deleted since.
     */
    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.permanent;
    }

    /**
     * A copy of the item, or an empty item when the map has none for the key.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? new CacheItem(item) : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getStatus(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    public void setStatus(String key, CacheItem.CacheState status) {
        synchronized (this) {
            CacheItem item = item(key);
            if (item == null) {
                return;
            }
            item.state = status;
        }
        notifyStatus(key, status);
    }

    public synchronized void setPermanent(String key, boolean permanent) {
        CacheItem item = item(key);
        if (item != null) {
            item.permanent = permanent;
        }
    }

    public synchronized void setSize(String key, int size) {
        CacheItem item = item(key);
        if (item != null) {
            item.size = size;
        }
    }

    public void setSizeAndStatus(String key, int size, CacheItem.CacheState status) {
        synchronized (this) {
            CacheItem item = item(key);
            if (item == null) {
                return;
            }
            item.size = size;
            item.state = status;
        }
        notifyStatus(key, status);
    }

    /**
     * Takes in the other map's items. Where both hold a key, the other's item wins unless only this
     * map's item is permanent.
     */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> theirs;
        synchronized (other) {
            theirs = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : theirs.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                if (mine == null || !mine.permanent || entry.getValue().permanent) {
                    items.put(entry.getKey(), new CacheItem(entry.getValue()));
                }
            }
            trim();
        }
    }

    /**
     * Writes the map to the app file. A cancelled save leaves the file as it was.
     */
    public void save(Context context, String filename, CancelableTask task) throws IOException {
        Map<String, CacheItem> snapshot = new LinkedHashMap<>();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                snapshot.put(entry.getKey(), new CacheItem(entry.getValue()));
            }
        }
        File file = context.getFileStreamPath(filename);
        File temp = new File(file.getPath() + ".tmp");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
        try {
            out.writeInt(FILE_VERSION);
            out.writeInt(snapshot.size());
            for (Map.Entry<String, CacheItem> entry : snapshot.entrySet()) {
                if (task.isCancelled()) {
                    break;
                }
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.fileName);
                out.writeUTF(item.state.name());
                out.writeBoolean(item.permanent);
                out.writeInt(item.size);
            }
        } finally {
            out.close();
        }
        if (task.isCancelled()) {
            temp.delete();
        } else if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Unable to write " + file);
        }
    }

    /**
     * Reads the app file's items into this map, until cancelled. Throws FileNotFoundException when
     * there is no such file. A download that was running when the map was saved is queued again.
     */
    public void load(Context context, String filename, CancelableTask task) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(
                new FileInputStream(context.getFileStreamPath(filename))));
        try {
            if (in.readInt() != FILE_VERSION) {
                throw new IOException("Unknown cache file version in " + filename);
            }
            int count = in.readInt();
            for (int i = 0; i < count && !task.isCancelled(); i++) {
                String key = in.readUTF();
                CacheItem item = CacheItem.empty();
                item.fileName = in.readUTF();
                String state = in.readUTF();
                try {
                    item.state = CacheItem.CacheState.valueOf(state);
                } catch (IllegalArgumentException e) {
                    throw new IOException("Unknown cache state " + state + " in " + filename);
                }
                item.permanent = in.readBoolean();
                item.size = in.readInt();
                if (item.state == CacheItem.CacheState.DOWNLOADING) {
                    item.state = CacheItem.CacheState.QUEUED;
                }
                synchronized (this) {
                    items.put(key, item);
                    trim();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * The key's item, made when missing; null for an empty key.
     */
    private CacheItem item(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        CacheItem item = items.get(key);
        if (item == null) {
            item = CacheItem.empty();
            items.put(key, item);
            trim();
        }
        return item;
    }

    private void trim() {
        Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
        while (items.size() > capacity && it.hasNext()) {
            Map.Entry<String, CacheItem> entry = it.next();
            CacheItem item = entry.getValue();
            if (!item.permanent) {
                it.remove();
                File file = new File(getDirectory(), item.fileName);
                if (item.fileName.length() > 0 && file.exists()) {
                    boolean removed = file.delete();
                    if (removalListener != null) {
                        removalListener.onFileRemoved(entry.getKey(), file.getAbsolutePath(), removed);
                    }
                }
            }
        }
    }

    private void notifyStatus(String key, CacheItem.CacheState status) {
        AudioTask.StatusCallback listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }
}
