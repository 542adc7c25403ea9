/*
 * Fallback handler that screen 5's handleTrackInfo gives to readTrackInfo: it closes dialog 3,
 * clears old info, shows the item's title as infoName and its path, then opens dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Same fields as Audioplayer_Activity$TrackInfoDialogListener, but title, artist and album are
 * always empty. updatePlayerControls runs here before the fields are set, not after.
 */
final class Audioplayer_Activity$ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_Activity activity;
	final AudioItem item;

	Audioplayer_Activity$ShowTrackInfoRunnable(Audioplayer_Activity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		activity.clearTrackInfo();

		activity.updatePlayerControls();

		activity.infoName = item.title;
		activity.infoTitle = "";
		activity.infoArtist = "";
		activity.infoAlbum = "";

		activity.infoComment = "";
		activity.infoPath = item.path;

		// Reads all six info fields, so it must run after they are written, or the previous item's
		// values would show.
		Audioplayer_Activity.updateTrackViews(activity);

		activity.infoShown = true;

		activity.showDialog(2);
	}
}
