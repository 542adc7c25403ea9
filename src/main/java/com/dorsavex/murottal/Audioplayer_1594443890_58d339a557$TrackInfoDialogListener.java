package com.dorsavex.murottal;

/**
 * Fills the track detail fields from item and the fetched TrackInfo, replacing dialog 3 with
 * dialog 2.
 */
final class Audioplayer_1594443890_58d339a557$TrackInfoDialogListener implements TrackInfoListener {

	Audioplayer_1594443890_58d339a557$TrackInfoDialogListener(final Audioplayer_1594443890_58d339a557 this$0, final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo track) {
		this$0.removeDialog(3);
		this$0.clearTrackInfo();
		this$0.trackTitle = item.title;
		// A null track leaves artist, album and year empty rather than null; title and URL always
		// come from item.
		if (track != null) {
			this$0.trackArtist = track.artist;
			this$0.trackAlbum = track.album;
			this$0.trackYear = track.year;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackYear = "";
		}
		this$0.trackComment = "";
		this$0.trackUrl = item.path;
		Audioplayer_1594443890_58d339a557.updateTrackViews(this$0);
		this$0.trackInfoShown = true;
		this$0.updatePlayerControls();
		this$0.showDialog(2);
	}
	
	final Audioplayer_1594443890_58d339a557 this$0;
	final AudioItem item;
}
