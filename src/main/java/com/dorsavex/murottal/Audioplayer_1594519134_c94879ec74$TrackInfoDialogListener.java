/*
 * Takes the TrackInfo that readTrackInfo yields in applyTrackInfo, writes title, artist, album,
 * year, comment and file into the owner, and then opens dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Fills the owner's track fields for one item, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1594519134_c94879ec74$TrackInfoDialogListener implements TrackInfoListener {
	final Audioplayer_1594519134_c94879ec74 owner;
	final AudioItem item;

	Audioplayer_1594519134_c94879ec74$TrackInfoDialogListener(final Audioplayer_1594519134_c94879ec74 owner,
							final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		owner.removeDialog(3);

		// resetProgress only calls clearTrackInfo, so old info is cleared before the fields are
		// refilled.
		Audioplayer_1594519134_c94879ec74.resetProgress(owner);

		owner.trackTitle = item.title;
		// Null info blanks artist, album and year, so the previous track's values do not linger.
		if (info != null) {
			owner.trackArtist = info.artist;
			owner.trackAlbum = info.album;
			owner.trackYear = info.year;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		// The comment is always blanked, and the file always comes from the item path.
		owner.trackComment = "";
		owner.trackFile = item.path;

		Audioplayer_1594519134_c94879ec74.updateTrackViews(owner);
		// Set before showDialog(2) is called.
		owner.infoReady = true;

		// dismissProgress refreshes the player controls, after infoReady is set and before dialog
		// 2 opens.
		Audioplayer_1594519134_c94879ec74.dismissProgress(owner);

		owner.showDialog(2);
	}
}
