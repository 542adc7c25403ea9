package com.dorsavex.murottal;

/**
 * Fills the activity's info fields for one item after dropping dialog 3, then shows dialog 2.
 */
final class Audioplayer_Activity$17 implements TrackInfoListener {
	final Audioplayer_Activity this$0;
	final AudioItem val$audioItem;

	Audioplayer_Activity$17(Audioplayer_Activity paramMainActivity, AudioItem paramAudioItem) {
		this.this$0 = paramMainActivity;
		this.val$audioItem = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);

		Audioplayer_Activity.access$5300(this$0);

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

		Audioplayer_Activity.access$5100(this$0);

		this$0.infoShown = true;

		Audioplayer_Activity.access$5500(this$0);

		this$0.showDialog(2);
	}
}
