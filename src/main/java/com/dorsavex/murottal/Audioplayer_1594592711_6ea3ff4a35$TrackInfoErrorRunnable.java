/*
 * Failure path for readTrackInfo. It touches none of the screen's info fields or infoDialogShown,
 * so they stay as the previous track left them.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

// Inner class

final class Audioplayer_1594592711_6ea3ff4a35$TrackInfoErrorRunnable
    implements Runnable {
	final Audioplayer_1594592711_6ea3ff4a35 activity;


	Audioplayer_1594592711_6ea3ff4a35$TrackInfoErrorRunnable(
			Audioplayer_1594592711_6ea3ff4a35 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Closes dialog 3, then shows a long toast.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
