/*
 * Second handler passed to readTrackInfo for screen 14. It writes the item-only values into the
 * track fields, sends them to updateTrackViews and opens dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Shows dialog 2 with only the item's title and URL; the other fields are cleared so values from
 * an earlier track do not remain.
 */
final class Audioplayer_1594443890_58d339a557$ShowTrackInfoRunnable implements Runnable {

	Audioplayer_1594443890_58d339a557$ShowTrackInfoRunnable(final Audioplayer_1594443890_58d339a557 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		// Runs before the fields change here; the listener instead calls it after trackInfoShown
		// is set.
		activity.updatePlayerControls();
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackComment = "";		
		activity.trackUrl = item.path;
		Audioplayer_1594443890_58d339a557.updateTrackViews(activity);
		activity.trackInfoShown = true;
		activity.showDialog(2);
	}
	
	final Audioplayer_1594443890_58d339a557 activity;
	final AudioItem item;
}
