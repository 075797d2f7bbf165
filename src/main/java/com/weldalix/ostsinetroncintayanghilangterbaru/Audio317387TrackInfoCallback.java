/*
 * Fills the screen's track info fields from a TrackInfo result and shows dialog 2. The title and
 * description always come from the item captured at construction; the artist, album and year come
 * from the result when there is one.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

final class Audio317387TrackInfoCallback implements TrackInfoCallback {
    final Audio317387 audio;
    final AudioItem item;
    
    Audio317387TrackInfoCallback(final Audio317387 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 and the refresh progress are dismissed before any field is filled or dialog 2
        // is shown.
        this.audio.removeDialog(3);
        this.audio.hideRefreshProgress();
        this.audio.trackInfoTitle = this.item.title;
        // A null result still opens the dialog. Artist, album and year are blanked so values from
        // an earlier track never carry over.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.artist;
            this.audio.trackInfoAlbum = trackInfo.album;
            this.audio.trackInfoYear = trackInfo.year;
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Nothing here supplies a shoutcast value, so it is always blank.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.description;
        this.audio.updateTrackInfoFields();
        this.audio.showingTrackInfo = true;
        // prepareTrackInfoDialog runs only after the fields are updated and showingTrackInfo is
        // set, just before dialog 2 is shown.
        this.audio.prepareTrackInfoDialog();
        this.audio.showDialog(2);
    }
}
