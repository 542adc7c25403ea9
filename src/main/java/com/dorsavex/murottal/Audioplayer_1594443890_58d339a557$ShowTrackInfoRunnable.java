package com.dorsavex.murottal;

/**
 * Shows dialog 2 with only the item's title and URL; the other fields are cleared so values from
 * an earlier track do not remain.
 */
final class Audioplayer_1594443890_58d339a557$ShowTrackInfoRunnable implements Runnable {

	Audioplayer_1594443890_58d339a557$ShowTrackInfoRunnable(final Audioplayer_1594443890_58d339a557 this$0, final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.clearTrackInfo();
		this$0.updatePlayerControls();
		this$0.trackTitle = item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackYear = "";
		this$0.trackComment = "";		
		this$0.trackUrl = item.path;
		Audioplayer_1594443890_58d339a557.updateTrackViews(this$0);
		this$0.trackInfoShown = true;
		this$0.showDialog(2);
	}
	
	final Audioplayer_1594443890_58d339a557 this$0;
	final AudioItem item;
}
