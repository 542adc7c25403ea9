/*
 * Reports a failed track-info lookup by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594602456_075ad4552a$TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1594602456_075ad4552a activity;

	Audioplayer_1594602456_075ad4552a$TrackInfoErrorRunnable(Audioplayer_1594602456_075ad4552a activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
