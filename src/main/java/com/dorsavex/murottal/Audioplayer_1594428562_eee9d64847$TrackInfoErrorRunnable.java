/*
 * Third handler given to readTrackInfo for screen 10. Unlike the other two, it leaves the info
 * fields and infoDialogShown as they were and only reports the failure.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594428562_eee9d64847$TrackInfoErrorRunnable implements Runnable {
	Audioplayer_1594428562_eee9d64847$TrackInfoErrorRunnable(Audioplayer_1594428562_eee9d64847 outer) {
		super();
		this.outer = outer;
	}

	@Override
	public final void run() {
		// Dialog 3 is closed before the toast, so it does not stay open after the failure.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	
	final Audioplayer_1594428562_eee9d64847 outer;
	 

}
