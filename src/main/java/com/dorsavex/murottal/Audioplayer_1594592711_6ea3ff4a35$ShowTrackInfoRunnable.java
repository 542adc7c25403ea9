/*
 * Runnable passed to readTrackInfo as the no-details path. It clears state, refreshes controls,
 * fills infoTitle and infoUrl from the item, and opens dialog 2 with infoDialogShown set.
 */
package com.dorsavex.murottal;

// Inner class

final class Audioplayer_1594592711_6ea3ff4a35$ShowTrackInfoRunnable
    implements Runnable {
	final Audioplayer_1594592711_6ea3ff4a35 activity;
	final AudioItem item;


	Audioplayer_1594592711_6ea3ff4a35$ShowTrackInfoRunnable(
			Audioplayer_1594592711_6ea3ff4a35 activity, AudioItem audioitem) {
		super();
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void run() {
		// Fallback that shows only title and URL. The other fields are emptied so values from an
		// earlier track don't show in dialog 2.
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.updatePlayerControls();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoUrl = item.path;
		// Called after every field write, since updateTrackViews reads them all from the screen.
		Audioplayer_1594592711_6ea3ff4a35.updateTrackViews(activity);
    activity.infoDialogShown = true;
		activity.showDialog(2);
	}
}
