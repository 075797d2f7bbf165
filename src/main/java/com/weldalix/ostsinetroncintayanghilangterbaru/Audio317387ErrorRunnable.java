/*
 * Removes dialog 3 of the Audio317387 screen and tells the user, in a long toast, that the track
 * info could not be had.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.widget.Toast;

final class Audio317387ErrorRunnable implements Runnable {
    final Audio317387 audio;
    
    Audio317387ErrorRunnable(final Audio317387 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
