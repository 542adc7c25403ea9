/*
 * Failure handler that handleTrackInfo gives to readTrackInfo. It removes dialog 3 and shows the
 * unable_to_get_track_info string as a long toast, leaving trackInfoShown and the info fields
 * unchanged.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594397303_8e2c86131a$TrackInfoErrorRunnable
		implements Runnable
{
	final Audioplayer_1594397303_8e2c86131a owner;

	Audioplayer_1594397303_8e2c86131a$TrackInfoErrorRunnable(Audioplayer_1594397303_8e2c86131a audioplayer)
	{
		owner = audioplayer;
	}

	@Override
	public final void run()
	{
		// On failure, closes dialog 3 and shows a toast instead of the info dialog.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
