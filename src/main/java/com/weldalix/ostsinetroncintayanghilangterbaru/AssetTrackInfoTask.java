/*
 * Hands an asset's descriptor to a MediaMetadataRetriever for the TrackInfoTask tag reader, and
 * passes the callback on to it.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track in the assets.
 */
public class AssetTrackInfoTask extends TrackInfoTask.TagReader<AssetFileDescriptor> {
    public AssetTrackInfoTask(TrackInfoCallback callback) {
        super(callback);
    }

    /**
     * The retriever keeps its own copy of the descriptor, so it is closed at once.
     */
    @Override
    void setDataSource(MediaMetadataRetriever retriever, AssetFileDescriptor fd) throws IOException {
        try {
            // The offset and length pick out the asset's bytes in the file the descriptor points
            // into; the finally closes the descriptor even when setDataSource throws.
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } finally {
            fd.close();
        }
    }
}
