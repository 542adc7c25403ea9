/*
 * Passes MediaLoader's outcome for one item to the screen 30 player: results go to
 * handleTrackInfo, and only two error codes are recorded on the player.
 */
package com.dorsavex.murottal;

/**
 * Load callback bound to one player and one item. onLoaded passes both along with the loaded track
 * info.
 */
final class Audioplayer_1594607380_285936c283$ItemLoadCallback implements MediaLoader.LoadCallback {
	
	final Audioplayer_1594607380_285936c283 player;
	final AudioItem item;
	
	Audioplayer_1594607380_285936c283$ItemLoadCallback(final Audioplayer_1594607380_285936c283 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onLoaded(final TrackInfo2 trackinfo) {
		Audioplayer_1594607380_285936c283.handleTrackInfo(player, item, trackinfo);
	}

	@Override
	public final void onError(String location, int errorCondition) {
		// Only conditions -3 and -1 record the location. All other error codes are ignored.
		if (errorCondition == MediaLoader.FILE_MISSING || errorCondition == MediaLoader.NO_SOURCE) {
			// MediaLoader passes the missing cached path for FILE_MISSING and the item's title for
			// NO_SOURCE; either way onLoaded(null) follows, so handleTrackInfo still runs with
			// null.
			player.lastErrorLocation = location;
		}
	}
	
}
