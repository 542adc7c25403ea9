/*
 * Second handler given to readTrackInfo for screen 10. It fills the info fields from the item
 * alone, publishes them with updateTrackViews and shows dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594428562_eee9d64847$ShowTrackInfoRunnable implements Runnable {

	Audioplayer_1594428562_eee9d64847$ShowTrackInfoRunnable(Audioplayer_1594428562_eee9d64847 outer, AudioItem audioitem) {
		super();
		this.outer = outer;
		this.audioItem = audioitem;
	}

	@Override
	public final void run() {
		// Same steps as with track info, but artist, album, genre and comment are always empty.
		outer.removeDialog(3);
		outer.clearTrackInfo();
		// Runs before the fields are filled here, whereas the listener calls it after
		// infoDialogShown is set.
		outer.updatePlayerControls();
		outer.infoTitle = audioItem.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoUrl = audioItem.path;
		Audioplayer_1594428562_eee9d64847.updateTrackViews(outer);
		// Set before dialog 2 is shown.
		outer.infoDialogShown = true;
		outer.showDialog(2);
	}

	private final AudioItem audioItem; final Audioplayer_1594428562_eee9d64847 outer;
	 

}
