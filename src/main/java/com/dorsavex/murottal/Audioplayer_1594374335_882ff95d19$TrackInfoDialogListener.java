/*
 * Listener passed to readTrackInfo that fills the screen's m-prefixed track fields from the item
 * and a TrackInfo that may be null. It pushes them to the views, sets trackInfoShown and opens
 * dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594374335_882ff95d19$TrackInfoDialogListener implements TrackInfoListener {
	private final Audioplayer_1594374335_882ff95d19 activity;
	private final AudioItem audioItem;

	Audioplayer_1594374335_882ff95d19$TrackInfoDialogListener(Audioplayer_1594374335_882ff95d19 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo metaData) {
		// A null metaData still opens dialog 2, with album, artist and year blank. Genre is always
		// blank.
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.mTitle = audioItem.title;
		if (metaData != null) {
			activity.mAlbum = metaData.album;
			activity.mArtist = metaData.artist;
			// Album, artist and year are the only values taken from metaData; the title always
			// stays the item's own.
			activity.mYear = metaData.year;
		} else {
			activity.mAlbum = "";
			activity.mArtist = "";
			activity.mYear = "";
		}
		activity.mGenre = "";
		activity.mUri
				= audioItem.path;
		// Reads the fields just set; the year goes to the fifth argument of setTrackInfo and the
		// genre to the sixth.
		Audioplayer_1594374335_882ff95d19.updateTrackViews(activity);

		// Set before dialog 2 is shown.
		activity.trackInfoShown = true;
		activity.updatePlayerControls();
		activity.showDialog(2);
	}

}
