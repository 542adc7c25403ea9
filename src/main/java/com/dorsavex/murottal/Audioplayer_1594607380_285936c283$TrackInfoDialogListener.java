/*
 * Success handler that screen 30's handleTrackInfo builds per item: it writes the player's info
 * fields, refreshes the views and sets showingInfo, then updates controls and opens dialog 2, in
 * that order.
 */
package com.dorsavex.murottal;

/**
 * Fills the player's info fields for one item and then shows dialog 2. Null info blanks artist,
 * album and year so values from an earlier item are not shown.
 */
final class Audioplayer_1594607380_285936c283$TrackInfoDialogListener implements TrackInfoListener {
	
	final Audioplayer_1594607380_285936c283 player;
	final AudioItem item;
	
	Audioplayer_1594607380_285936c283$TrackInfoDialogListener(final Audioplayer_1594607380_285936c283 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.infoTitle = item.title;
		if (info != null) {
			// Copied unchanged, so a null artist, album or year inside a non-null info reaches
			// setTrackInfo as null rather than empty.
			player.infoArtist = info.artist;
			player.infoAlbum = info.album;
			player.infoYear = info.year;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		// Comment is always blank and location always the item's path, whatever the info holds.
		player.infoComment = "";
		player.infoLocation = item.path;
		Audioplayer_1594607380_285936c283.updateTrackViews(player);
		player.showingInfo = true;
		player.updatePlayerControls();
		player.showDialog(2);
	}
	
}
