/*
 * Error handler that handleTrackInfo gives to readTrackInfo. It closes dialog 3 and shows the
 * unable_to_get_track_info message as a long toast, leaving the track fields and trackInfoShown as
 * they were.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594374335_882ff95d19$TrackInfoErrorRunnable implements Runnable {
	private final Audioplayer_1594374335_882ff95d19 activity;

	Audioplayer_1594374335_882ff95d19$TrackInfoErrorRunnable(Audioplayer_1594374335_882ff95d19 outer) {
		this.activity = outer;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first so it does not stay open behind the toast.
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG)
				.show();
	}

}
