package com.dorsavex.murottal;

// Inner class

final class Audioplayer_1594592711_6ea3ff4a35$ShowTrackInfoRunnable
    implements Runnable {
	final Audioplayer_1594592711_6ea3ff4a35 this$0;
	final AudioItem val$item;


	Audioplayer_1594592711_6ea3ff4a35$ShowTrackInfoRunnable(
			Audioplayer_1594592711_6ea3ff4a35 this$0, AudioItem audioitem) {
		super();
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		// Fallback that shows only title and URL. The other fields are emptied so values from an
		// earlier track don't show in dialog 2.
		this$0.removeDialog(3);
		this$0.clearTrackInfo();
		this$0.updatePlayerControls();
		this$0.infoTitle = val$item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoComment = "";
		this$0.infoUrl = val$item.path;
		Audioplayer_1594592711_6ea3ff4a35.updateTrackViews(this$0);
    this$0.infoDialogShown = true;
		this$0.showDialog(2);
	}
}
