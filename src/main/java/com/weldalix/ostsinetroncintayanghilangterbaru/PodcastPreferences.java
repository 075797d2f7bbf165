/*
 * Reads which player type to use from the app's private preferences file, returning STREAM when no
 * value has been stored.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.content.Context;

/**
 * The player settings, kept in their own preferences file.
 */
public final class PodcastPreferences {
    static final String PREFS_NAME = "com.weldalix.ostsinetroncintayanghilangterbaru.PodcastPreferences";
    static final String PLAYER_TYPE = "PLAYER_TYPE";

    private PodcastPreferences() {
    }

    public static StreamType getPlayerType(Context context) {
        // StreamType.valueOf throws IllegalArgumentException when the stored text names no
        // constant.
        return StreamType.valueOf(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PLAYER_TYPE, StreamType.STREAM.name()));
    }
}
