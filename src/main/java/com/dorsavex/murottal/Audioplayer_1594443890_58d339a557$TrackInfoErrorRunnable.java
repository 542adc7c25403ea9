/*
 * Third handler passed to readTrackInfo for screen 14. It changes no track field and leaves
 * trackInfoShown unchanged, so the fields keep whatever the last successful display wrote.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports in a long toast that track info is unavailable.
 */
final class Audioplayer_1594443890_58d339a557$TrackInfoErrorRunnable implements Runnable {

	Audioplayer_1594443890_58d339a557$TrackInfoErrorRunnable(final Audioplayer_1594443890_58d339a557 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
	
	final Audioplayer_1594443890_58d339a557 activity;
}
