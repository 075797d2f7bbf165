/*
 * A Runnable that shows the owner's track-info dialog (id 2) for an item, after closing dialog 3
 * and stopping the refresh animation, with only the item's title and description filled in.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

final class Audio317385ShowInfoRunnable implements Runnable {
	final Audio317385 owner;
	final AudioItem item;

	Audio317385ShowInfoRunnable(Audio317385 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.stopRefreshAnimation();
		owner.prepareTrackInfoDialog();
		owner.trackInfoTitle = item.title;
		// The other fields are blanked so that values from a previously shown track do not carry
		// over.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfo();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
