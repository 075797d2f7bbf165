/*
 * Adapter that forwards a web track-info result to the owner for display, and keeps the error text
 * of certain failures on the owner.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

final class Audio317385SearchListener implements WebTrackInfoTask.ResultListener {
	final Audio317385 owner;
	final AudioItem item;

	Audio317385SearchListener(Audio317385 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(SearchResult result) {
		owner.showTrackInfo(item, result);
	}

	@Override
	public final void onError(String error, int errorId) {
		// Only codes -3 and -1 store the error string in owner.lastBadHtml; any other code is
		// ignored.
		switch (errorId) {
		case -3:
		case -1:
			owner.lastBadHtml = error;
			break;
		default:
			break;
		}
	}
}
