/*
 * STREAM is the only constant and is the fallback player type in PodcastPreferences.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

/**
 * How the player reaches a track.
 */
public enum StreamType {
    STREAM
}
