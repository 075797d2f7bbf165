/*
 * A TrackInfoCallback that closes dialog 3 and copies the item's title and description plus any
 * received artist, album and year into the owner. It then refreshes the owner's track-info view
 * and shows dialog 2.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

final class Audio317385TrackInfoCallback implements TrackInfoCallback {
	final Audio317385 owner;
	final AudioItem item;

	Audio317385TrackInfoCallback(Audio317385 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		owner.stopRefreshAnimation();
		owner.trackInfoTitle = item.title;
		// A null info still opens the dialog, with artist, album and year left empty.
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfo();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
