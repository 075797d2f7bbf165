/*
 * Immutable tag holder; any field is null when the track lacks that tag, as
 * MediaMetadataRetriever.extractMetadata returns it.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

/**
 * The tags read from a track.
 */
public class TrackInfo {
    public final String artist;
    public final String album;
    public final String year;

    public TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }
}
