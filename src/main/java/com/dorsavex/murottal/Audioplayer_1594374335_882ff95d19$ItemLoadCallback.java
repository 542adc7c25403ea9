/*
 * Load callback bound to one AudioItem of Audioplayer_1594374335_882ff95d19. onLoaded passes the
 * item and the loaded metadata to handleTrackInfo. onError keeps the message in lastErrorMessage
 * for FILE_MISSING and NO_SOURCE only.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594374335_882ff95d19$ItemLoadCallback implements MediaLoader.LoadCallback {
	private final Audioplayer_1594374335_882ff95d19 activity;
	private final AudioItem audioItem;

	Audioplayer_1594374335_882ff95d19$ItemLoadCallback(Audioplayer_1594374335_882ff95d19 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onLoaded(TrackInfo2 metaData) {
		// The audio item passed on is the one fixed at construction.
		Audioplayer_1594374335_882ff95d19.handleTrackInfo(
				activity, audioItem, metaData);
	}

	@Override
	public final void onError(String message, int code) {
		// Codes -3 and -1 both record the message; every other code is ignored.
		if (code == MediaLoader.FILE_MISSING) {
			activity.lastErrorMessage = message;
		} else if (code == MediaLoader.NO_SOURCE) {
			activity.lastErrorMessage = message;
		}
	}

}
