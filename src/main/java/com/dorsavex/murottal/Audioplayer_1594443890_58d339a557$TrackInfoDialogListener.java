/*
 * First handler passed to readTrackInfo for screen 14. Artist, album and year come from TrackInfo
 * and title and URL from the item, and all of them reach the views through updateTrackViews before
 * dialog 2 is shown.
 */
package com.dorsavex.murottal;

/**
 * Fills the track detail fields from item and the fetched TrackInfo, replacing dialog 3 with
 * dialog 2.
 */
final class Audioplayer_1594443890_58d339a557$TrackInfoDialogListener implements TrackInfoListener {

	Audioplayer_1594443890_58d339a557$TrackInfoDialogListener(final Audioplayer_1594443890_58d339a557 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo track) {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.trackTitle = item.title;
		// A null track leaves artist, album and year empty rather than null; title and URL always
		// come from item.
		if (track != null) {
			activity.trackArtist = track.artist;
			activity.trackAlbum = track.album;
			activity.trackYear = track.year;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		// The comment is blanked on both branches.
		activity.trackComment = "";
		activity.trackUrl = item.path;
		Audioplayer_1594443890_58d339a557.updateTrackViews(activity);
		// Set on every call, whether or not TrackInfo was null; nothing here resets it.
		activity.trackInfoShown = true;
		activity.updatePlayerControls();
		activity.showDialog(2);
	}
	
	final Audioplayer_1594443890_58d339a557 activity;
	final AudioItem item;
}
