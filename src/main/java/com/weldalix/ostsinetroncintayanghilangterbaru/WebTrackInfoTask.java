/*
 * Fetches the status page of the stream's host in the background, parses its comma list into a
 * SearchResult and reports on the main thread. Each failure path records a code in errorId and
 * returns null. onPostExecute turns that null into onError followed by onResult with the empty
 * result.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its server's status page, /7.html, whose body is "current
 * listeners, status, peak, max, unique listeners, bitrate, song title".
 */
public class WebTrackInfoTask extends TrackInfoTask<String, SearchResult> {
    /**
     * The page is not such a status page.
     */
    static final int ERROR_BAD_PAGE = -1;
    /**
     * The server could not be reached.
     */
    static final int ERROR_NETWORK = -2;
    /**
     * The server refused the page.
     */
    static final int ERROR_REFUSED = -3;
    /**
     * Servers answer the page only to a browser.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64)";

    /**
     * For a failed lookup callers get onError before onResult, and every run ends with exactly one
     * onResult.
     */
    public interface ResultListener {
        void onResult(SearchResult result);

        void onError(String uri, int errorId);
    }

    private final ResultListener listener;
    private String uri;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes such writes visible on the
     * main thread.
     */
    private int errorId;

    public WebTrackInfoTask(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected SearchResult doInBackground(String... uris) {
        uri = uris[0];
        try {
            Uri stream = Uri.parse(uri);
            URL page = new URL(stream.getScheme() + "://" + stream.getEncodedAuthority() + "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any status other than 200 counts as refused.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorId = ERROR_REFUSED;
                    return null;
                }
                return parse(read(connection.getInputStream()));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            errorId = ERROR_NETWORK;
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        try {
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // Decoded as UTF-8 whatever charset the server names.
        return out.toString("UTF-8");
    }

    private SearchResult parse(String html) {
        // Tags are stripped first. The limit of 7 keeps commas inside the song title, so
        // "5,1,9,100,3,128,A, B" gives "A, B" as fields[6].
        String[] fields = html.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than six commas means this is not a status page.
        if (fields.length < 7) {
            errorId = ERROR_BAD_PAGE;
            return null;
        }
        // A non-integer in any parsed field also marks the page as bad.
        try {
            SearchResult result = new SearchResult();
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.status = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.listenerLimit = Integer.parseInt(fields[3].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
            result.songTitle = fields[6].trim();
            return result;
        } catch (NumberFormatException e) {
            errorId = ERROR_BAD_PAGE;
            return null;
        }
    }

    /**
     * A failed lookup is reported, then still ended with the empty result so that the screen
     * closes its progress dialog.
     */
    @Override
    protected void onPostExecute(SearchResult result) {
        if (result == null) {
            listener.onError(uri, errorId);
            result = SearchResult.empty();
        }
        listener.onResult(result);
    }
}
