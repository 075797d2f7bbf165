/*
 * Serializable record of one cached track, stored in AudioCacheMap's HashMap and written to a file
 * by AudioCacheSaver. empty() gives a shared entry with status NONE, complete false, an empty path
 * and size 0.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import java.io.Serializable;

/**
 * One track's entry in the audio cache: where its file lies, how much of it is there, whether the
 * download is complete and what is happening to it.
 */
public class CacheItem implements Serializable {
    /**
     * A fixed id keeps files written earlier readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public enum Status {
        NONE,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR,
        READY,
        PLAYING,
        STREAMING,
        PAUSED,
        STOPPED
    }

    private static final CacheItem EMPTY = new CacheItem();

    public Status status = Status.NONE;
    public boolean complete;
    public String path = "";
    public int size;

    /**
     * The one empty entry, returned where there is none.
     */
    public static CacheItem empty() {
        return EMPTY;
    }
}
