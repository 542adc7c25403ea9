/*
 * Ties one AudioItem to a media load for screen 14. onLoaded forwards the result and that item to
 * the static handleTrackInfo, and onError may overwrite the screen's errorMessage.
 */
package com.dorsavex.murottal;

/**
 * Load callback bound to one AudioItem.
 */
final class Audioplayer_1594443890_58d339a557$ItemLoadCallback implements MediaLoader.LoadCallback {

	Audioplayer_1594443890_58d339a557$ItemLoadCallback(final Audioplayer_1594443890_58d339a557 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackInfo2 info) {
		Audioplayer_1594443890_58d339a557.handleTrackInfo(activity, item, info);
	}
	
	@Override
	public final void onError(String message, int responseCode) {
		// Only response codes -3 and -1 keep the message in errorMessage; any other error is
		// ignored here.
		if (responseCode == MediaLoader.FILE_MISSING
				|| responseCode == MediaLoader.NO_SOURCE)
			activity.errorMessage = message;
	}
	
	/**
	 * Final and set only in the constructor, so one callback always reports the same item.
	 */
	final Audioplayer_1594443890_58d339a557 activity;
	final AudioItem item;
}
