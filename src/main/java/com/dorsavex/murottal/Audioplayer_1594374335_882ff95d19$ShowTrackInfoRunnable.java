/*
 * Runnable that handleTrackInfo passes to readTrackInfo. It opens dialog 2 with the item's title
 * and path, leaving every other track field blank.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594374335_882ff95d19$ShowTrackInfoRunnable implements Runnable {
	private final Audioplayer_1594374335_882ff95d19 activity;
	private final AudioItem audioItem;

	Audioplayer_1594374335_882ff95d19$ShowTrackInfoRunnable(Audioplayer_1594374335_882ff95d19 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		// Fills the same fields as Audioplayer_1594374335_882ff95d19$TrackInfoDialogListener when no
		// metadata is available, then shows dialog 2 with only title and URI set.
		activity.removeDialog(3);
		activity.clearTrackInfo();
		// The player controls refresh before the fields are filled and before trackInfoShown is
		// set, the reverse of the listener's order.
		activity.updatePlayerControls();
		activity.mTitle
				= audioItem.title;
		activity.mAlbum = "";
		activity.mArtist = "";
		activity.mYear = "";
		activity.mGenre = "";
		activity.mUri
				= audioItem.path;
		// Must come after the field writes, since it reads them into setTrackInfo.
		Audioplayer_1594374335_882ff95d19.updateTrackViews(activity);

		activity.trackInfoShown = true;
		activity.showDialog(2);
	}

}
