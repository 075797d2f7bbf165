/*
 * In-memory audio cache shared between threads. Every read and write of the entry map holds the
 * map's monitor, a read for a missing URI returns the shared empty CacheItem, and a write creates
 * the entry when needed. A status change notifies the one listener. The map travels as a single
 * serialized HashMap in a parcel, and AudioCacheSaver and AudioCacheLoader also write it to and
 * read it from a file.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The audio cache as a map of track URI to entry, passed between the cache services as a parcel.
 * Its files lie in the "audio" folder of the app's cache dir, which Android gives every app as
 * java.io.tmpdir.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Reads the serialized HashMap that writeToParcel wrote into a new map; the listener does not
     * come across, so the receiver must set its own.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            map.items.putAll((HashMap<String, CacheItem>) in.readSerializable());
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // The shared CacheItem.empty() is returned, never stored, so a lookup adds no entry;
        // callers must not change it, or every missing URI would report the change.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        return getItem(uri).complete;
    }

    @Override
    public synchronized CacheItem.Status getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public synchronized String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public synchronized String getFileName(String uri) {
        return new File(getPath(uri)).getName();
    }

    @Override
    public String getCacheDirPath() {
        return new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    /**
     * The file keeps the URI's extension, so players can tell its format.
     */
    @Override
    public String generatePath(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        int dot = name != null ? name.lastIndexOf('.') : -1;
        // For a last segment of song.MP3, dot is 4 and the extension is .MP3. Characters other
        // than letters, digits and dots are stripped, and a segment with no dot, or no segment at
        // all, gives no extension.
        String extension = dot >= 0 ? name.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
        // The whole URI's hash plus the current time in ms make each call's name different, even
        // for the same URI.
        return new File(getCacheDirPath(), Integer.toHexString(uri.hashCode()) + "_"
                + System.currentTimeMillis() + extension).getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setSize(String uri, int size) {
        entry(uri).size = size;
    }

    @Override
    public void setSizeAndStatus(String uri, int size, CacheItem.Status status) {
        // These are two separately locked steps, so another thread may see the new size before the
        // new status.
        setSize(uri, size);
        setStatus(uri, status);
    }

    @Override
    public void setStatus(String uri, CacheItem.Status status) {
        CacheListener changed;
        synchronized (this) {
            CacheItem item = entry(uri);
            // The listener is read under the lock but called after the lock is released. It is
            // called only on a real change, so setting the same status twice notifies once.
            changed = item.status != status ? listener : null;
            item.status = status;
        }
        if (changed != null) {
            changed.onStatusChanged(uri, status);
        }
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        entry(uri).path = path;
    }

    @Override
    public synchronized void setComplete(String uri, boolean complete) {
        entry(uri).complete = complete;
    }

    /**
     * Callers already hold the lock; a URI seen for the first time gets a new entry with status
     * NONE.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // Runs under the lock so the map cannot change while it is being serialized.
        out.writeSerializable(items);
    }
}
