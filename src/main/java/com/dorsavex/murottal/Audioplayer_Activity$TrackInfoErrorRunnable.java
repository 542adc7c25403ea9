/*
 * Failure handler that Audioplayer_Activity.handleTrackInfo passes to readTrackInfo, which decides
 * when it runs; the activity serves as the toast's Context.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Only drops dialog 3 and shows a long toast. No info fields change and dialog 2 is not shown.
 */
final class Audioplayer_Activity$TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_Activity activity;

	Audioplayer_Activity$TrackInfoErrorRunnable(Audioplayer_Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(
			activity
			, R.string.unable_to_get_track_info
			, Toast.LENGTH_LONG
		)
			.show();
	}
}
