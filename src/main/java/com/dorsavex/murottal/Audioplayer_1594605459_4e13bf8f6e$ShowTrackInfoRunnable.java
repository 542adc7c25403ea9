/*
 * Fallback handler that handleTrackInfo gives to readTrackInfo for screen 29: it closes dialog 3,
 * sets the details fields to the item's title and path only, pushes them to the views and opens
 * dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Shows the details dialog with only the item's title and URL; every other field is blanked so no
 * earlier values remain.
 */
final class Audioplayer_1594605459_4e13bf8f6e$ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1594605459_4e13bf8f6e player;
	final AudioItem item;

	Audioplayer_1594605459_4e13bf8f6e$ShowTrackInfoRunnable(final Audioplayer_1594605459_4e13bf8f6e player, final AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.updatePlayerControls();
		player.detailsTitle = item.title;
		player.detailsArtist = "";
		player.detailsAlbum = "";
		player.detailsGenre = "";
		player.detailsComment = "";
		player.detailsUrl = item.path;
		// Must come after all six field writes because updateTrackViews reads each of them; called
		// earlier, it would show the previous item's values.
		Audioplayer_1594605459_4e13bf8f6e.updateTrackViews(player);
		player.showingDetails = true;
		player.showDialog(2);
	}
}
