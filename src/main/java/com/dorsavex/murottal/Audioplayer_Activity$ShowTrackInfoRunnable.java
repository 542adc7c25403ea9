package com.dorsavex.murottal;

/**
 * Same fields as Audioplayer_Activity$TrackInfoDialogListener, but title, artist and album are
 * always empty. updatePlayerControls runs here before the fields are set, not after.
 */
final class Audioplayer_Activity$ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_Activity this$0;
	final AudioItem val$audioItem;

	Audioplayer_Activity$ShowTrackInfoRunnable(Audioplayer_Activity paramMainActivity, AudioItem paramAudioItem) {
		this.this$0 = paramMainActivity;
		this.val$audioItem = paramAudioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);

		this$0.clearTrackInfo();

		this$0.updatePlayerControls();

		this$0.infoName = val$audioItem.title;
		this$0.infoTitle = "";
		this$0.infoArtist = "";
		this$0.infoAlbum = "";

		this$0.infoComment = "";
		this$0.infoPath = val$audioItem.path;

		Audioplayer_Activity.updateTrackViews(this$0);

		this$0.infoShown = true;

		this$0.showDialog(2);
	}
}
