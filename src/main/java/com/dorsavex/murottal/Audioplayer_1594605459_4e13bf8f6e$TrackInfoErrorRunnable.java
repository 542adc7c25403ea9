/*
 * Failure handler that handleTrackInfo passes to readTrackInfo for screen 29; unlike both success
 * handlers, it leaves every details field, showingDetails and dialog 2 untouched.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast.
 */
final class Audioplayer_1594605459_4e13bf8f6e$TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1594605459_4e13bf8f6e player;

	Audioplayer_1594605459_4e13bf8f6e$TrackInfoErrorRunnable(final Audioplayer_1594605459_4e13bf8f6e player) {
		super();
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		// The player itself is the toast's Context.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
