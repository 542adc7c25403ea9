package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Only drops dialog 3 and shows a long toast. No info fields change and dialog 2 is not shown.
 */
final class Audioplayer_Activity$TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_Activity this$0;

	Audioplayer_Activity$TrackInfoErrorRunnable(Audioplayer_Activity paramMainActivity) {
		this.this$0 = paramMainActivity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(
			this$0
			, R.string.unable_to_get_track_info
			, Toast.LENGTH_LONG
		)
			.show();
	}
}
