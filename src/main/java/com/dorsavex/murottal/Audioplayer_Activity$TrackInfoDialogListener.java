/*
 * Success handler built per item by Audioplayer_Activity.handleTrackInfo: the item supplies name
 * and path, the fetched info supplies the tag fields, and updateTrackViews copies them to the
 * views.
 */
package com.dorsavex.murottal;

/**
 * Fills the activity's info fields for one item after dropping dialog 3, then shows dialog 2.
 */
final class Audioplayer_Activity$TrackInfoDialogListener implements TrackInfoListener {
	final Audioplayer_Activity activity;
	final AudioItem item;

	Audioplayer_Activity$TrackInfoDialogListener(Audioplayer_Activity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);

		activity.clearTrackInfo();

		activity.infoName = item.title;

		// A null result sets empty strings, so no tag keeps the previous item's value.
		if (trackInfo != null) {
			// infoName keeps the item's own title, while infoTitle takes the tag's title, so the
			// two can differ; null values inside a non-null info are copied as null.
			activity.infoTitle = trackInfo.title;
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
		}
		else {
			activity.infoTitle = "";
			activity.infoArtist = "";
			activity.infoAlbum = "";
		}

		// Comment is always blank and path always comes from the item.
		activity.infoComment = "";
		activity.infoPath = item.path;

		Audioplayer_Activity.updateTrackViews(activity);

		activity.infoShown = true;

		activity.updatePlayerControls();

		activity.showDialog(2);
	}
}
