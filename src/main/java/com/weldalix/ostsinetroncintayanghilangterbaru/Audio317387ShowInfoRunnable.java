/*
 * Shows dialog 2 for one item using only the item's own title and description, after removing
 * dialog 3 and the refresh progress. Artist, album, year and shoutcast are left blank.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

final class Audio317387ShowInfoRunnable implements Runnable {
    final Audio317387 audio;
    final AudioItem item;
    
    Audio317387ShowInfoRunnable(final Audio317387 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.hideRefreshProgress();
        // Here the dialog is prepared before its fields are filled, the reverse of
        // Audio317387TrackInfoCallback.
        this.audio.prepareTrackInfoDialog();
        this.audio.trackInfoTitle = this.item.title;
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.description;
        this.audio.updateTrackInfoFields();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
