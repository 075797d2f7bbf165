/*
 * Plain holder filled by WebTrackInfoTask.parse from a status page's values, with one shared empty
 * instance handed out for failed lookups.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

/**
 * A live stream's status as its server's status page gives it.
 */
public class SearchResult {
    private static final SearchResult EMPTY = new SearchResult();

    public int currentListeners;
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int listenerLimit;
    public int bitrate;
    /**
     * Starts as an empty string, so a result the parser never filled still returns a non-null
     * title.
     */
    String songTitle = "";

    /**
     * The one empty result, which the screens compare against.
     */
    public static SearchResult empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
