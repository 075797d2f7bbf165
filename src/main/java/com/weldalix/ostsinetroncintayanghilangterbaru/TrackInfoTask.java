/*
 * Base for background lookups; TagReader runs a MediaMetadataRetriever off the main thread and
 * hands the outcome to a callback in onPostExecute.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A track info lookup that the screens keep while it runs and cancel when the user does.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    /**
     * Reads artist, album and year of a track with MediaMetadataRetriever; null when the tags
     * cannot be read.
     */
    abstract static class TagReader<Source> extends TrackInfoTask<Source, TrackInfo> {
        private final TrackInfoCallback callback;

        TagReader(TrackInfoCallback callback) {
            this.callback = callback;
        }

        /**
         * Subclasses only point the retriever at the source; an IOException here ends the lookup
         * as null.
         */
        abstract void setDataSource(MediaMetadataRetriever retriever, Source source)
                throws IOException;

        @Override
        @SafeVarargs
        protected final TrackInfo doInBackground(Source... sources) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Only the first parameter is used.
                setDataSource(retriever, sources[0]);
                return new TrackInfo(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
            } catch (IOException | RuntimeException e) {
                return null;
            } finally {
                try {
                    // A failing release is only logged, so it never replaces the result already
                    // returned.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(TrackInfo info) {
            // Runs on the main thread. AsyncTask skips it for a cancelled task, so a cancelled
            // lookup never reaches the callback.
            callback.onTrackInfo(info);
        }
    }
}
