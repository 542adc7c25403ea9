/*
 * Listener given to readTrackInfo by AudioplayerActivity.handleTrackInfo for one item. It fills
 * the activity's info fields from the item and a TrackInfo that may be null, passes them to
 * setTrackInfo through updateTrackViews, raises infoChanged and opens dialog 2.
 */
package com.dorsavex.murottal;

final  class AudioplayerActivity$TrackInfoDialogListener implements TrackInfoListener {
	final AudioplayerActivity player;

	final AudioItem item;


	AudioplayerActivity$TrackInfoDialogListener(
		AudioplayerActivity activity,
		AudioItem audioItem) {
		player = activity ;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo){
		// Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
		player.removeDialog(3);
		player.clearTrackInfo();
		player.infoTitle = item.title;
		// A null trackInfo leaves artist, album and year blank. Title and path always come from
		// the item.
		if(trackInfo != null) {
		player.infoArtist = trackInfo.artist;
		player.infoAlbum = trackInfo.album;
		player.infoYear = trackInfo.year;
		} else {
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		}
		// The comment field is always blank here.
		player.infoComment = "";
		player.infoPath = item.path;
		// The year lands in the fifth argument of setTrackInfo; the second and sixth arguments are
		// always null.
		AudioplayerActivity.updateTrackViews(player);
		player.infoChanged = true;
		// Unlike ShowTrackInfoRunnable, updatePlayerControls runs here with infoChanged already
		// true.
		player.updatePlayerControls();
		player.showDialog(2);
	}
}
