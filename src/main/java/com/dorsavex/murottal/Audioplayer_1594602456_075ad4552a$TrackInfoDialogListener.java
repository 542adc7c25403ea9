/*
 * Shows tag data for one item in dialog 2 after removing dialog 3, filling artist, album and genre
 * from the TrackInfo and title and path from the item; unlike the runnable without tags, it stops
 * playback only after the view is refreshed.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594602456_075ad4552a$TrackInfoDialogListener implements TrackInfoListener {
	final AudioItem item;
	final Audioplayer_1594602456_075ad4552a activity;

	Audioplayer_1594602456_075ad4552a$TrackInfoDialogListener(
			Audioplayer_1594602456_075ad4552a activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audioplayer_1594602456_075ad4552a.clearTrackState(activity);
		activity.infoTitle = item.title;
		// A null TrackInfo falls back to blank fields, and infoComment is blank in both cases.
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoPath = item.path;
		Audioplayer_1594602456_075ad4552a.refreshTrackView(activity);
		activity.showingTrackInfo = true;
		Audioplayer_1594602456_075ad4552a.stopPlayback(activity);
		activity.showDialog(2);
	}
}
