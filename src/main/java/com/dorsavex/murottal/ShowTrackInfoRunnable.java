/*
 * Runnable that removes dialog 3, resets and dismisses progress on the owner, copies the item's
 * title and path into its track fields while blanking the others, marks the info ready, then shows
 * dialog 2.
 */
package com.dorsavex.murottal;

final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1594519134_c94879ec74 owner;
	final AudioItem item;

	ShowTrackInfoRunnable(final Audioplayer_1594519134_c94879ec74 owner,
						  final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);

		Audioplayer_1594519134_c94879ec74.resetProgress(owner);
		Audioplayer_1594519134_c94879ec74.dismissProgress(owner);

		// Only the title and path come from the item, so the artist, album, year and comment
		// fields are cleared rather than left over from an earlier track.
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackComment = "";
		owner.trackFile = item.path;

		Audioplayer_1594519134_c94879ec74.updateTrackViews(owner);
		owner.infoReady = true;

		owner.showDialog(2);
	}
}
