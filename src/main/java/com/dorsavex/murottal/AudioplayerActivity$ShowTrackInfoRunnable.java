/*
 * Fallback runnable that AudioplayerActivity.handleTrackInfo passes to readTrackInfo. It opens
 * dialog 2 for an item using only the item's own title and path.
 */
package com.dorsavex.murottal;

/**
 * Fills the info dialog with the item's title and path and blanks every other field. Unlike
 * AudioplayerActivity$TrackInfoDialogListener, updatePlayerControls runs before the fields are
 * set.
 */
final  class AudioplayerActivity$ShowTrackInfoRunnable implements Runnable {
	final AudioplayerActivity player;

	final AudioItem item;


	AudioplayerActivity$ShowTrackInfoRunnable(
		AudioplayerActivity activity,
		AudioItem audioItem) {
		player = activity ;
		item = audioItem;
	}
	
	@Override
	public final void run(){
		player.removeDialog(3);
		player.clearTrackInfo();
		player.updatePlayerControls();
		this.player.infoTitle = item.title;
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoYear = "";
		this.player.infoComment = "";
		this.player.infoPath = item.path;
		// Reads the fields written just above, so it must stay after them; the blanks reach
		// setTrackInfo as empty strings, not nulls.
		AudioplayerActivity.updateTrackViews(this.player);
		// infoChanged is raised after the views are updated and before dialog 2 is shown.
		this.player.infoChanged = true;
		this.player.showDialog(2);
	}
}
