/*
 * Passes the outcome of a MediaLoader load for one AudioItem to the owning activity: a successful
 * load goes to applyTrackInfo, and an error message is stored in loadErrorMessage only for
 * FILE_MISSING and NO_SOURCE, with other error codes ignored.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594602456_075ad4552a$MediaLoadCallback implements MediaLoader.LoadCallback {
	final AudioItem item;
	final Audioplayer_1594602456_075ad4552a activity;

	Audioplayer_1594602456_075ad4552a$MediaLoadCallback(
			Audioplayer_1594602456_075ad4552a activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackInfo2 trackInfo) {
		Audioplayer_1594602456_075ad4552a.applyTrackInfo(
				activity, item, trackInfo);
	}

	@Override
	public final void onError(String message, int errorCode) {
		if (errorCode == MediaLoader.FILE_MISSING ||
				errorCode == MediaLoader.NO_SOURCE) {
			activity.loadErrorMessage = message;
		}
	}
}
