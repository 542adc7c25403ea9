package com.dorsavex.murottal;

final class Audioplayer_1594374335_882ff95d19$18 implements Runnable {
	private final Audioplayer_1594374335_882ff95d19 activity;
	private final AudioItem audioItem;

	Audioplayer_1594374335_882ff95d19$18(Audioplayer_1594374335_882ff95d19 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		// Fills the same fields as Audioplayer_1594374335_882ff95d19$17 when no metadata is available, then shows dialog
		// 2 with only title and URI set.
		activity.removeDialog(3);
		Audioplayer_1594374335_882ff95d19.access$5300(activity);
		Audioplayer_1594374335_882ff95d19.access$5500(activity);
		activity.mTitle
				= audioItem.title;
		activity.mAlbum = "";
		activity.mArtist = "";
		activity.mYear = "";
		activity.mGenre = "";
		activity.mUri
				= audioItem.path;
		Audioplayer_1594374335_882ff95d19.access$5100(activity);

		activity.myLogoServicePaused = true;
		activity.showDialog(2);
	}

}
