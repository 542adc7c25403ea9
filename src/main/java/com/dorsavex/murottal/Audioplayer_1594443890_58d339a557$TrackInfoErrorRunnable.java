package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports in a long toast that track info is unavailable.
 */
final class Audioplayer_1594443890_58d339a557$TrackInfoErrorRunnable implements Runnable {

	Audioplayer_1594443890_58d339a557$TrackInfoErrorRunnable(final Audioplayer_1594443890_58d339a557 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
	
	final Audioplayer_1594443890_58d339a557 this$0;
}
