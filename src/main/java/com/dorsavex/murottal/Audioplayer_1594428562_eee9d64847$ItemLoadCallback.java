/*
 * Per-item load callback for screen 10. onLoaded passes the captured item with the result to the
 * static handleTrackInfo, and onError may overwrite the screen's lastErrorMessage.
 */
package com.dorsavex.murottal;

	/**
	 * Callback for loading track info for one audio item of the outer activity.
	 */
	final class Audioplayer_1594428562_eee9d64847$ItemLoadCallback implements MediaLoader.LoadCallback {

		Audioplayer_1594428562_eee9d64847$ItemLoadCallback(Audioplayer_1594428562_eee9d64847 outer, AudioItem audioitem) {
			super();
			this.outer = outer;
			this.audioItem = audioitem;
		}

		@Override
		public final void onLoaded(TrackInfo2 trackinfo) {
			Audioplayer_1594428562_eee9d64847
			.handleTrackInfo(outer, audioItem, trackinfo);
		}

		@Override
		public final void onError(String message, int code) {
			// Only codes -3 and -1 record the message; other error codes are ignored.
			if (code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE)
				outer.lastErrorMessage = message;
		}
	 
	 /**
	  * Both fields are final and set only in the constructor, so each callback stays tied to the
	  * screen and item it was created for.
	  */
	 private final AudioItem audioItem; final Audioplayer_1594428562_eee9d64847 outer;
	 }
