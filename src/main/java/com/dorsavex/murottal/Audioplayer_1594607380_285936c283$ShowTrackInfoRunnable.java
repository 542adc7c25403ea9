/*
 * Fallback handler that screen 30's handleTrackInfo gives to readTrackInfo: it closes dialog 3,
 * clears the old track info, writes the info fields from the item alone, then opens dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594607380_285936c283$ShowTrackInfoRunnable implements Runnable {
	
	final Audioplayer_1594607380_285936c283 player;
	final AudioItem item;
	
	Audioplayer_1594607380_285936c283$ShowTrackInfoRunnable(final Audioplayer_1594607380_285936c283 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	/**
	 * Shows the info dialog with only the item's title and location. Artist, album, year and
	 * comment are left blank.
	 */
	@Override
	public final void run() {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.updatePlayerControls();
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoLocation = item.path;
		// Runs only after all six info fields are written, because updateTrackViews reads each of
		// them.
		Audioplayer_1594607380_285936c283.updateTrackViews(player);
		player.showingInfo = true;
		player.showDialog(2);
	}
	
}
