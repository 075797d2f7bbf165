/*
 * Runs one download per intent on the IntentService worker thread and reports each outcome as a
 * broadcast limited to this app. Cancels skip the queue: onStartCommand, on the main thread, adds
 * the URI to the shared cancelled set. onHandleIntent checks that set before connecting and copy
 * checks it after each buffer, and each check consumes the entry. Bytes go to a sibling .part file
 * that is renamed over TO_PATH only after a full copy, so TO_PATH never holds a partial download.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one file at a time, and answers with DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR. A response whose type is one of UNACCEPTABLE_MIME_TYPES is
 * refused. The CANCEL action stops the download of its URI, running or queued.
 */
public class FileDownloader extends IntentService {
    private static final String PACKAGE = "com.weldalix.ostsinetroncintayanghilangterbaru";
    static final String ACTION_CANCEL = PACKAGE + ".FileDownloader.action.CANCEL";
    static final String EXTRA_FROM_URI = PACKAGE + ".extra.FROM_URI";
    static final String EXTRA_TO_PATH = PACKAGE + ".extra.TO_PATH";
    static final String EXTRA_ACCEPT_HEADER = PACKAGE + ".extra.ACCEPT_HEADER";
    static final String EXTRA_AUTOPLAY = PACKAGE + ".extra.AUTOPLAY";
    static final String EXTRA_OVERWRITE = PACKAGE + ".extra.OVERWRITE";
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = PACKAGE + ".extra.UNACCEPTABLE_MIME_TYPES";
    static final String EXTRA_ERROR_MESSAGE = PACKAGE + ".extra.ERROR_MESSAGE";

    /**
     * Synchronized because the main thread adds entries and the worker thread removes them. A
     * check consumes the entry, so one cancel stops at most one download of that URI.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Recorded here rather than in onHandleIntent because intents there run one at a time,
            // so a cancel would otherwise wait behind the download it targets.
            cancelled.add(intent.getStringExtra(EXTRA_FROM_URI));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents still reach the queue, but their work was already done in onStartCommand.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String uri = intent.getStringExtra(EXTRA_FROM_URI);
        String path = intent.getStringExtra(EXTRA_TO_PATH);
        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        File file = new File(path);
        if (cancelled.remove(uri)) {
            sendBroadcast(newBroadcast("CANCELLED", uri, path));
            return;
        }
        // Unless OVERWRITE is set, an existing file is reported as DOWNLOADED at once, carrying
        // autoplay just as a fresh download would.
        if (!intent.getBooleanExtra(EXTRA_OVERWRITE, false) && file.exists()) {
            sendBroadcast(newBroadcast("DOWNLOADED", uri, path).putExtra(EXTRA_AUTOPLAY, autoplay));
            return;
        }
        File part = new File(path + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                String type = connection.getContentType();
                ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
                // Only the media type before any parameters is compared, trimmed and lowercased:
                // "Text/HTML; charset=utf-8" is checked as "text/html", so the list must hold
                // lowercase types.
                if (type != null && refused != null
                        && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                    throw new IOException(type);
                }
                sendBroadcast(newBroadcast("DOWNLOADING", uri, path));
                if (!copy(connection.getInputStream(), part, uri)) {
                    // A cancelled copy leaves no .part file behind and reports CANCELLED rather
                    // than ERROR.
                    part.delete();
                    sendBroadcast(newBroadcast("CANCELLED", uri, path));
                    return;
                }
            } finally {
                connection.disconnect();
            }
            // Reached only after a complete copy and a closed connection; a failed rename ends in
            // the catch below.
            if (!part.renameTo(file)) {
                throw new IOException("Cannot write " + path);
            }
            sendBroadcast(newBroadcast("DOWNLOADED", uri, path).putExtra(EXTRA_AUTOPLAY, autoplay));
        } catch (IOException e) {
            part.delete();
            sendBroadcast(newBroadcast("ERROR", uri, path).putExtra(EXTRA_ERROR_MESSAGE,
                    getString(R.string.unable_to_download, uri, e.getMessage())));
        }
    }

    /**
     * False when the download was cancelled.
     */
    private boolean copy(InputStream in, File part, String uri) throws IOException {
        part.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                // Checked after each read and before the write, so a cancel stops the copy within
                // one 8192-byte buffer.
                if (cancelled.remove(uri)) {
                    return false;
                }
                out.write(buffer, 0, count);
            }
            return true;
        } finally {
            out.close();
            in.close();
        }
    }

    private Intent newBroadcast(String name, String uri, String path) {
        // The action ends with the outcome, e.g. broadcast.DOWNLOADED; setPackage keeps the
        // broadcast inside this app.
        Intent intent = new Intent(PACKAGE + ".FileDownloader.broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, path);
        return intent;
    }
}
