/*
 * TagReader.onPostExecute calls it once for each finished lookup.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

/**
 * Receives a track's tags on the main thread, or null when they cannot be read.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo info);
}
