/*
 * Passes MediaLoader's outcome for one item to screen 5's Audioplayer_Activity; the item is fixed
 * when createLoadCallback builds the callback.
 */
package com.dorsavex.murottal;

/**
 * Load callback bound to one AudioItem. onLoaded hands that item and the result to handleTrackInfo,
 * while onError only records the URL.
 */
final
class Audioplayer_Activity$ItemLoadCallback implements MediaLoader.LoadCallback {
	final Audioplayer_Activity activity;
	final AudioItem item;

	Audioplayer_Activity$ItemLoadCallback(
		Audioplayer_Activity activity,
		AudioItem item
	) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackInfo2 trackInfo) {
		Audioplayer_Activity.handleTrackInfo(activity, item, trackInfo);
	}

	// Only codes -3 and -1 remember the URL.
	@Override
	public final void onError(String url, int error) {
		if (error == MediaLoader.FILE_MISSING
		|| error == MediaLoader.NO_SOURCE) {
			// For FILE_MISSING MediaLoader passes the cached file path, for NO_SOURCE the item's
			// title; onLoaded(null) follows in both cases.
			activity.errorUrl = url;
		}
	}
}
