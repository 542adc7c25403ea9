/*
 * Failure handler that AudioplayerActivity.handleTrackInfo passes to readTrackInfo. It drops
 * dialog 3 and shows a long toast in place of the info dialog, leaving the info fields and
 * infoChanged untouched.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final  class AudioplayerActivity$TrackInfoErrorRunnable implements Runnable {
	final AudioplayerActivity player;



	AudioplayerActivity$TrackInfoErrorRunnable(
		AudioplayerActivity activity) {
		player = activity ;
	}
	
	@Override
	public final void run(){
		// Dialog 3 is closed, then a long toast reports that track info could not be read.
		player.removeDialog(3);
		Toast.makeText(player,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
	}
}
