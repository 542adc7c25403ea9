package com.dorsavex.murottal;

/**
 * Same fields as Audioplayer_Activity$17, but title, artist and album are always empty.
 * access$5500 runs here before the fields are set, not after.
 */
final class Audioplayer_Activity$18 implements Runnable {
	final Audioplayer_Activity this$0;
	final AudioItem val$audioItem;

	Audioplayer_Activity$18(Audioplayer_Activity paramMainActivity, AudioItem paramAudioItem) {
		this.this$0 = paramMainActivity;
		this.val$audioItem = paramAudioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);

		Audioplayer_Activity.access$5300(this$0);

		Audioplayer_Activity.access$5500(this$0);

		this$0.infoName = val$audioItem.title;
		this$0.infoTitle = "";
		this$0.infoArtist = "";
		this$0.infoAlbum = "";

		this$0.infoComment = "";
		this$0.infoPath = val$audioItem.path;

		Audioplayer_Activity.access$5100(this$0);

		this$0.infoShown = true;

		this$0.showDialog(2);
	}
}
