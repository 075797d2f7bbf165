package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * A track info lookup that the screens keep while it runs and cancel when the user does.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    /**
     * Reads artist, album and year from a retriever whose data source is set.
     */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        return new TrackInfo(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
    }
}
