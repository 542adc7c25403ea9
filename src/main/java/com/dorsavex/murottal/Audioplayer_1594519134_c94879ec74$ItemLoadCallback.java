/*
 * Keeps the screen and item from one load, so that a successful TrackInfo2 reaches applyTrackInfo
 * together with that item.
 */
package com.dorsavex.murottal;

/**
 * Forwards one item's load result to the owner.
 */
final class Audioplayer_1594519134_c94879ec74$ItemLoadCallback implements MediaLoader.LoadCallback {
	/**
	 * The owner whose fields the handlers started by applyTrackInfo fill.
	 */
	final Audioplayer_1594519134_c94879ec74 owner;
	final AudioItem item;

	Audioplayer_1594519134_c94879ec74$ItemLoadCallback(final Audioplayer_1594519134_c94879ec74 owner,
					 final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(final TrackInfo2 trackInfo) {
		Audioplayer_1594519134_c94879ec74.applyTrackInfo(this.owner, this.item, trackInfo);
	}

	@Override
	public final void onError(String fullFilePath, int errorCode) {
		// Only error codes -3 and -1 keep the path for later use
		if (errorCode == MediaLoader.FILE_MISSING ||
			errorCode == MediaLoader.NO_SOURCE) {
			// Any other error code is dropped without notifying the owner.
			owner.pendingPath = fullFilePath;
		}
	}
}
