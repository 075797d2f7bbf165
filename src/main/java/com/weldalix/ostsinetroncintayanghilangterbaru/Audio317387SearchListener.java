/*
 * Takes the outcome of a WebTrackInfoTask search for one track. A result opens the track info
 * dialog for that item through Audio317387, and an error only keeps the page text.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

final class Audio317387SearchListener implements WebTrackInfoTask.ResultListener {
    final Audio317387 audio;
    final AudioItem item;
    
    Audio317387SearchListener(final Audio317387 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onResult(final SearchResult result) {
        // The item captured at construction goes along with the result, not whatever track the
        // screen holds now.
        this.audio.showTrackInfoDialog(this.item, result);
    }
    
    @Override
    public final void onError(final String html, final int errorId) {
        // Only error codes -3 and -1 keep the page text in lastBadHtml. Any other code leaves the
        // earlier value in place.
        switch (errorId) {
        case -3:
        case -1: {
            this.audio.lastBadHtml = html;
            break;
        }
        default:
            break;
        }
    }
}
