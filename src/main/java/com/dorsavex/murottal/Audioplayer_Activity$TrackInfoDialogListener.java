package com.dorsavex.murottal;

/**
 * Fills the activity's info fields for one item after dropping dialog 3, then shows dialog 2.
 */
final class Audioplayer_Activity$TrackInfoDialogListener implements TrackInfoListener {
	final Audioplayer_Activity this$0;
	final AudioItem val$audioItem;

	Audioplayer_Activity$TrackInfoDialogListener(Audioplayer_Activity paramMainActivity, AudioItem paramAudioItem) {
		this.this$0 = paramMainActivity;
		this.val$audioItem = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);

		this$0.clearTrackInfo();

		this$0.infoName = val$audioItem.title;

		// A null result sets empty strings, so no tag keeps the previous item's value.
		if (trackInfo != null) {
			this$0.infoTitle = trackInfo.title;
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
		}
		else {
			this$0.infoTitle = "";
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
		}

		this$0.infoComment = "";
		this$0.infoPath = val$audioItem.path;

		Audioplayer_Activity.updateTrackViews(this$0);

		this$0.infoShown = true;

		this$0.updatePlayerControls();

		this$0.showDialog(2);
	}
}
