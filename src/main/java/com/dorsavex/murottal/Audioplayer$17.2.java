package com.dorsavex.murottal;

final class Audioplayer$17 implements TrackInfoCallback {
	private final Audioplayer activity;
	private final AudioItem audioItem;

	Audioplayer$17(Audioplayer activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo metaData) {
		// A null metaData still opens dialog 2, with album, artist and year blank. Genre is always
		// blank.
		activity.removeDialog(3);
		Audioplayer.access$5300(activity);
		activity.mTitle = audioItem.title;
		if (metaData != null) {
			activity.mAlbum = metaData.album;
			activity.mArtist = metaData.artist;
			activity.mYear = metaData.year;
		} else {
			activity.mAlbum = "";
			activity.mArtist = "";
			activity.mYear = "";
		}
		activity.mGenre = "";
		activity.mUri
				= audioItem.uri;
		Audioplayer.access$5100(activity);

		// Set before dialog 2 is shown.
		activity.myLogoServicePaused = true;
		Audioplayer.access$5500(activity);
		activity.showDialog(2);
	}

}
