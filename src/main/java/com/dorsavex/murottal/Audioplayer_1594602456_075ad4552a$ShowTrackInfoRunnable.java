/*
 * Shows the track-info dialog for one item without reading its tags: it removes dialog 3, clears
 * track state and stops playback, fills infoTitle and infoPath from the item with the other info
 * fields blank, refreshes the track view, then shows dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594602456_075ad4552a$ShowTrackInfoRunnable implements Runnable {
	final AudioItem item;
	final Audioplayer_1594602456_075ad4552a activity;

	Audioplayer_1594602456_075ad4552a$ShowTrackInfoRunnable(
			Audioplayer_1594602456_075ad4552a activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1594602456_075ad4552a.clearTrackState(activity);
		Audioplayer_1594602456_075ad4552a.stopPlayback(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoPath = item.path;
		Audioplayer_1594602456_075ad4552a.refreshTrackView(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
