package com.dorsavex.murottal;

final class Audioplayer$18 implements Runnable {
	private final Audioplayer activity;
	private final AudioItem audioItem;

	Audioplayer$18(Audioplayer activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		// Fills the same fields as Audioplayer$17 when no metadata is available, then shows dialog
		// 2 with only title and URI set.
		activity.removeDialog(3);
		Audioplayer.access$5300(activity);
		Audioplayer.access$5500(activity);
		activity.mTitle
				= audioItem.title;
		activity.mAlbum = "";
		activity.mArtist = "";
		activity.mYear = "";
		activity.mGenre = "";
		activity.mUri
				= audioItem.uri;
		Audioplayer.access$5100(activity);

		activity.myLogoServicePaused = true;
		activity.showDialog(2);
	}

}
