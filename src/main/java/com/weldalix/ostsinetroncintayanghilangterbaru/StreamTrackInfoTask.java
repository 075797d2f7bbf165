/*
 * Feeds a URI string straight to MediaMetadataRetriever with no extra request headers; TagReader
 * does the reading and turns any failure into a null result.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track at a URI.
 */
public class StreamTrackInfoTask extends TrackInfoTask.TagReader<String> {
    public StreamTrackInfoTask(TrackInfoCallback callback) {
        super(callback);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, String uri) {
        retriever.setDataSource(uri, new HashMap<String, String>());
    }
}
