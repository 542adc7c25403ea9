package com.dorsavex.murottal;

/**
 * Fills the player's info fields for one item and then shows dialog 2. Null info blanks artist,
 * album and year so values from an earlier item are not shown.
 */
final class Audioplayer_1594607380_285936c283$17 implements TrackInfoListener {
	
	final Audioplayer_1594607380_285936c283 player;
	final AudioItem item;
	
	Audioplayer_1594607380_285936c283$17(final Audioplayer_1594607380_285936c283 audioplayer_1594607380_285936c, final AudioItem item) {
		player = audioplayer_1594607380_285936c;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		player.removeDialog(3);
		Audioplayer_1594607380_285936c283.access$5300(player);
		player.infoTitle = item.title;
		if (info != null) {
			player.infoArtist = info.artist;
			player.infoAlbum = info.album;
			player.infoYear = info.year;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		player.infoComment = "";
		player.infoLocation = item.path;
		Audioplayer_1594607380_285936c283.access$5100(player);
		player.showingInfo = true;
		Audioplayer_1594607380_285936c283.access$5500(player);
		player.showDialog(2);
	}
	
}
