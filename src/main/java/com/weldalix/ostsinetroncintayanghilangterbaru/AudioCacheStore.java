/*
 * Contract for the audio cache keyed by track URI, which AudioCacheMap implements. The getters
 * answer even for a URI with no entry, and a listener hears status changes.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

/**
 * The audio cache: an entry per track URI. Setting a URI that has no entry creates one.
 */
public interface AudioCacheStore {
    interface CacheListener {
        /**
         * Called with the URI and its new status when a set call changes that status.
         */
        void onStatusChanged(String uri, CacheItem.Status status);
    }

    CacheItem getItem(String uri);

    boolean contains(String uri);

    /**
     * The entry's download is complete.
     */
    boolean isCached(String uri);

    CacheItem.Status getStatus(String uri);

    String getPath(String uri);

    String getFileName(String uri);

    String getCacheDirPath();

    /**
     * A new file path under the cache folder for the URI.
     */
    String generatePath(String uri);

    void setListener(CacheListener listener);

    void setSize(String uri, int size);

    void setSizeAndStatus(String uri, int size, CacheItem.Status status);

    void setStatus(String uri, CacheItem.Status status);

    void setPath(String uri, String path);

    void setComplete(String uri, boolean complete);
}
