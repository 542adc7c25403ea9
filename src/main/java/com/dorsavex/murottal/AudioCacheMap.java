/*
 * Keeps one screen's track state, keyed by URL, in an insertion-ordered map guarded by the
 * object's own lock, and stores it in a versioned binary file. Every setter goes through item(),
 * which creates a missing entry and then trims the oldest ones, deleting their files and telling
 * deleteListener. load and save do their file I/O on a private copy outside the lock, so readers
 * wait only while entries are swapped or snapshotted. Status changes go to statusListener.
 */
package com.dorsavex.murottal;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache of one screen: a map from a track's URL to its CacheItem, saved to a private
 * file. It holds at most maxSize entries; the oldest entry beyond that is dropped and its file
 * deleted.
 */
public class AudioCacheMap {
    /**
     * Has maxSize 0, so any entry a setter adds is trimmed again at once: setters on EMPTY leave
     * no trace and its getters return their defaults.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);
    private static final int VERSION = 1;

    /** Where downloads are written; AudioCacheService sets it from its files directory. */
    static volatile String cacheDirectory = "";

    interface FileDeleteListener {
        void onFileDeleted(String key, String path, boolean deleted);
    }

    volatile StatusListener statusListener;
    volatile FileDeleteListener deleteListener;
    private final int maxSize;
    /**
     * Insertion order, not access order: trim drops the entry added first, and updating an
     * existing key keeps its place.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    AudioCacheMap(int maxSize, FileDeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    /**
     * Creates the entry on first use at the end of the map. Example with maxSize 3 and entries A,
     * B, C: item("D") appends D, the size 4 exceeds 3, so trim drops A. Only when maxSize is 0 can
     * the returned item be one that trim already dropped.
     */
    private synchronized CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            trim();
        }
        return item;
    }

    /**
     * Runs with the lock held. Removes entries from the oldest end until the size fits. A removed
     * entry's file is deleted when its path is non-empty and exists, and the listener gets the
     * result of delete, which is false on failure. The listener is read once into a local because
     * another thread may change it.
     */
    private void trim() {
        Iterator<Map.Entry<String, CacheItem>> oldest = items.entrySet().iterator();
        while (items.size() > maxSize && oldest.hasNext()) {
            Map.Entry<String, CacheItem> entry = oldest.next();
            oldest.remove();
            String path = entry.getValue().path;
            if (path.length() > 0 && new File(path).exists()) {
                boolean deleted = new File(path).delete();
                FileDeleteListener listener = deleteListener;
                if (listener != null) {
                    listener.onFileDeleted(entry.getKey(), path, deleted);
                }
            }
        }
    }

    /**
     * The listener is called after the status is stored, with the key and the new status.
     */
    void setItemStatus(String key, CacheItem.Status status) {
        item(key).status = status;
        StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    void setItemProgress(String key, int progress) {
        item(key).progress = progress;
    }

    /**
     * Progress is stored before the status, so a status listener that reads the item sees the
     * matching progress.
     */
    void updateItem(String key, int progress, CacheItem.Status status) {
        setItemProgress(key, progress);
        setItemStatus(key, status);
    }

    void setItemDownloaded(String key, boolean downloaded) {
        item(key).downloaded = downloaded;
    }

    void setFilePath(String key, String path) {
        item(key).path = path;
    }

    synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    synchronized CacheItem.Status getItemStatus(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.status : null;
    }

    synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.path : "";
    }

    synchronized String getTempPath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.tempPath : "";
    }

    synchronized CacheItem getCacheItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    String getCacheDirectory() {
        return cacheDirectory;
    }

    /**
     * Picks a file name in the cache directory that neither exists nor belongs to an entry, such
     * as "a3.tmp", and records it as the entry's temp path.
     */
    synchronized String allocateTempPath(String key) {
        // Counts up from 1 until a name is free. Example: a1.tmp exists on disk and a2.tmp is some
        // entry's path, so a3.tmp is chosen. The lock is held throughout and the name is recorded
        // before returning, so two calls can't pick the same name.
        for (int n = 1; ; n++) {
            String path = new File(cacheDirectory, "a" + n + ".tmp").getPath();
            boolean taken = new File(path).exists();
            for (CacheItem other : items.values()) {
                taken |= path.equals(other.path) || path.equals(other.tempPath);
            }
            if (!taken) {
                item(key).tempPath = path;
                return path;
            }
        }
    }

    /**
     * Takes over the entries of another map that this one lacks, or that are downloaded there and
     * not here.
     */
    void mergeFrom(AudioCacheMap other) {
        // Copies the other map under its lock first and only then takes this one's, so the two
        // locks are never held together.
        Map<String, CacheItem> theirs;
        synchronized (other) {
            theirs = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : theirs.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                // An entry here is replaced only when it isn't downloaded and theirs is, so a
                // downloaded entry is never overwritten. A replaced key keeps its position and new
                // keys go to the end. trim then drops the oldest entries beyond maxSize.
                if (mine == null || (!mine.downloaded && entry.getValue().downloaded)) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
            trim();
        }
    }

    /**
     * Replaces the entries with those of the named private file; a cancelled load keeps the
     * entries as they were.
     */
    void load(Context context, String filename, SaveTask task) throws IOException {
        // Entries are read into a separate map, so a failure or a cancellation part-way leaves the
        // current entries untouched.
        LinkedHashMap<String, CacheItem> read = new LinkedHashMap<>();
        try (DataInputStream in = new DataInputStream(context.openFileInput(filename))) {
            if (in.readInt() != VERSION) {
                throw new IOException("Not an audio cache file: " + filename);
            }
            // File layout: the version int and an entry count, then for each entry the key, path,
            // temp path, downloaded flag, status name and progress, in the order save writes them.
            // A count of zero or less yields an empty map.
            for (int count = in.readInt(); count > 0; count--) {
                if (task.isCancelled()) {
                    return;
                }
                String key = in.readUTF();
                CacheItem item = new CacheItem();
                item.path = in.readUTF();
                item.tempPath = in.readUTF();
                item.downloaded = in.readBoolean();
                item.status = CacheItem.Status.valueOf(in.readUTF());
                item.progress = in.readInt();
                read.put(key, item);
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("Not an audio cache file: " + filename, e);
        }
        synchronized (this) {
            items.clear();
            items.putAll(read);
            // The file may hold more entries than this map's maxSize, so trim runs after the swap
            // and deletes the files of the excess oldest entries.
            trim();
        }
    }

    /**
     * Writes the entries to a temporary file and moves it over the named one, so a cancelled or
     * failed save leaves the old file as it was.
     */
    void save(Context context, String filename, SaveTask task) throws IOException {
        Map<String, CacheItem> snapshot;
        synchronized (this) {
            snapshot = new LinkedHashMap<>(items);
        }
        File target = context.getFileStreamPath(filename);
        File temp = new File(target.getPath() + ".new");
        try (DataOutputStream out = new DataOutputStream(new java.io.FileOutputStream(temp))) {
            out.writeInt(VERSION);
            // The count is the full snapshot size even when the loop stops early on cancellation;
            // such a temp file is then deleted and never renamed.
            out.writeInt(snapshot.size());
            for (Map.Entry<String, CacheItem> entry : snapshot.entrySet()) {
                if (task.isCancelled()) {
                    break;
                }
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.path);
                out.writeUTF(item.tempPath);
                out.writeBoolean(item.downloaded);
                out.writeUTF(item.status.name());
                out.writeInt(item.progress);
            }
        }
        if (task.isCancelled()) {
            temp.delete();
        } else if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("Unable to write " + target);
        }
    }
}
