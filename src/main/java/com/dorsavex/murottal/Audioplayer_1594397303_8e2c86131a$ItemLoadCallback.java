/*
 * Load callback for one item of Audioplayer_1594397303_8e2c86131a. A successful load goes to
 * handleTrackInfo, which starts the track-info dialog flow. A FILE_MISSING or NO_SOURCE error
 * leaves its message in trackInfoError.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594397303_8e2c86131a$ItemLoadCallback
		implements MediaLoader.LoadCallback
{
	final Audioplayer_1594397303_8e2c86131a owner;
	final AudioItem item;

	Audioplayer_1594397303_8e2c86131a$ItemLoadCallback(Audioplayer_1594397303_8e2c86131a audioplayer, AudioItem audioitem)
	{
		owner = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onLoaded(TrackInfo2 trackinfo2)
	{
		// Forwards the loaded info together with the item captured at construction.
		Audioplayer_1594397303_8e2c86131a.handleTrackInfo(owner, item, trackinfo2);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only codes -3 and -1 record the message. Other errors are ignored here.
		if(code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE)
			owner.trackInfoError = message;
	}
}
