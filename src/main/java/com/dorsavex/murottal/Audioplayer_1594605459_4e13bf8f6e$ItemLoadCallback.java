/*
 * Passes MediaLoader's results to the screen 29 player for the one item fixed at construction: a
 * load result goes to handleTrackInfo, and only a NO_SOURCE or FILE_MISSING error is kept on the
 * player.
 */
package com.dorsavex.murottal;

/**
 * Load callback bound to one player and one item.
 */
final class Audioplayer_1594605459_4e13bf8f6e$ItemLoadCallback implements MediaLoader.LoadCallback {
	final Audioplayer_1594605459_4e13bf8f6e player;
	final AudioItem item;

	Audioplayer_1594605459_4e13bf8f6e$ItemLoadCallback(final Audioplayer_1594605459_4e13bf8f6e player, final AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onLoaded(final TrackInfo2 details) {
		Audioplayer_1594605459_4e13bf8f6e.handleTrackInfo(player, item, details);
	}

	@Override
	public final void onError(final String message, final int code) {
		// Only codes -1 and -3 record the message; all other codes are ignored.
		switch (code) {
		case MediaLoader.NO_SOURCE:
		case MediaLoader.FILE_MISSING:
			// From MediaLoader this is the missing cached path for FILE_MISSING or the item's
			// title for NO_SOURCE, and onLoaded(null) follows either way.
			player.lastErrorMessage = message;
			break;
		}
	}
}
