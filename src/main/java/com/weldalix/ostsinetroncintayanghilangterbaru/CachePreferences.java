/*
 * Cache switches for the whole process, kept in static fields and read through the getters;
 * volatile makes a change made on one thread visible to the others.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

/**
 * The audio cache settings: caching is on, and queued downloads are started again.
 */
public final class CachePreferences {
    static volatile boolean cacheEnabled = true;
    static volatile boolean autoQueueEnabled = true;

    private CachePreferences() {
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static boolean isAutoQueueEnabled() {
        return autoQueueEnabled;
    }
}
