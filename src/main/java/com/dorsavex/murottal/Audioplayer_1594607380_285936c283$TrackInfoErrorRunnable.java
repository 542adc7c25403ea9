/*
 * Failure handler that screen 30's handleTrackInfo passes to readTrackInfo; it leaves the info
 * fields, showingInfo and dialog 2 untouched, and readTrackInfo decides when it runs.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Drops dialog 3 and shows a long toast in its place. The player serves as the Context.
 */
final class Audioplayer_1594607380_285936c283$TrackInfoErrorRunnable implements Runnable {
	
	final Audioplayer_1594607380_285936c283 player;
	
	Audioplayer_1594607380_285936c283$TrackInfoErrorRunnable(final Audioplayer_1594607380_285936c283 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
