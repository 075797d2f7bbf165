/*
 * A Runnable that closes the owner's dialog 3 and shows a long toast saying the track info could
 * not be fetched.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.widget.Toast;

final class Audio317385ErrorRunnable implements Runnable {
	final Audio317385 owner;

	Audio317385ErrorRunnable(Audio317385 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(
				owner,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
