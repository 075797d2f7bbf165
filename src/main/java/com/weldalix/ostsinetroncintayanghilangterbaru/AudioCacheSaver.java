/*
 * Background service that writes an audio cache map, received as a parcel extra, to a private file
 * with Java serialization. It broadcasts SAVED or ERROR to this app and sends the file name back.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the AUDIO_CACHE map to FILENAME in the app's files dir and answers with SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    static final String PACKAGE = "com.weldalix.ostsinetroncintayanghilangterbaru";
    static final String EXTRA_AUDIO_CACHE = PACKAGE + ".extra.AUDIO_CACHE";
    static final String EXTRA_FILENAME = PACKAGE + ".extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result = "SAVED";
        try {
            // MODE_PRIVATE replaces any earlier file of that name.
            ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE));
            try {
                // Holds the map's monitor, the one its synchronized methods use, while the entries
                // are written; a missing map throws here and ends as ERROR.
                synchronized (cache) {
                    out.writeObject(cache.items);
                }
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent(PACKAGE + ".AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcast);
    }
}
