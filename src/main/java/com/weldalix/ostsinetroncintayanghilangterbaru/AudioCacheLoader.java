/*
 * Background service that rebuilds the audio cache map from a private file and broadcasts the
 * outcome to this app only. The file name arrives as EXTRA_FILENAME and goes back on the
 * broadcast, so the receiver can tell which load finished; on success the map goes along as
 * EXTRA_AUDIO_CACHE.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the map that AudioCacheSaver wrote to FILENAME and answers with LOADED and the map, or
 * ERROR. A file not written yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        AudioCacheMap cache = new AudioCacheMap();
        String result = "LOADED";
        try {
            // Checked first because openFileInput throws for a missing file, which would turn a
            // first run into ERROR.
            if (new File(getFilesDir(), filename).exists()) {
                ObjectInputStream in = new ObjectInputStream(openFileInput(filename));
                try {
                    // A file holding anything but this map type fails the cast with a
                    // RuntimeException and ends as ERROR, just like a read error.
                    cache.items.putAll((HashMap<String, CacheItem>) in.readObject());
                } finally {
                    in.close();
                }
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // The action ends in LOADED or ERROR, so a receiver registers for each result separately.
        Intent broadcast = new Intent(AudioCacheSaver.PACKAGE + ".AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(AudioCacheSaver.EXTRA_FILENAME, filename);
        if ("LOADED".equals(result)) {
            broadcast.putExtra(AudioCacheSaver.EXTRA_AUDIO_CACHE, cache);
        }
        sendBroadcast(broadcast);
    }
}
