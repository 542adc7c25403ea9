/*
 * Success handler built per item by handleTrackInfo for screen 29: it closes dialog 3, fills the
 * player's details fields from the item and the fetched info, copies them to the views, then opens
 * dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Shows the details dialog from fetched track info.
 */
final class Audioplayer_1594605459_4e13bf8f6e$TrackInfoDialogListener implements TrackInfoListener {
	final Audioplayer_1594605459_4e13bf8f6e player;
	final AudioItem item;

	Audioplayer_1594605459_4e13bf8f6e$TrackInfoDialogListener(final Audioplayer_1594605459_4e13bf8f6e player, final AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.detailsTitle = item.title;
		// Null info yields empty strings so no field keeps values from an earlier track. Comment
		// and URL are always reset.
		if (trackInfo != null) {
			// Values are copied as they are, so a null artist, album or genre inside a non-null
			// info reaches setTrackInfo as null, not as an empty string.
			player.detailsArtist = trackInfo.artist;
			player.detailsAlbum = trackInfo.album;
			player.detailsGenre = trackInfo.genre;
		} else {
			player.detailsArtist = "";
			player.detailsAlbum = "";
			player.detailsGenre = "";
		}
		player.detailsComment = "";
		player.detailsUrl = item.path;
		Audioplayer_1594605459_4e13bf8f6e.updateTrackViews(player);
		// Set before showDialog so the dialog sees details as active.
		player.showingDetails = true;
		// Unlike ShowTrackInfoRunnable, controls are updated only after the fields are set and
		// showingDetails is true.
		player.updatePlayerControls();
		player.showDialog(2);
	}
}
