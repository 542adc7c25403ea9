/*
 * First handler given to readTrackInfo for screen 10. It combines the item's title and path with
 * the artist, album and genre from TrackInfo, pushes all the fields to the views with
 * updateTrackViews and opens dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594428562_eee9d64847$TrackInfoDialogListener implements TrackInfoListener {
	Audioplayer_1594428562_eee9d64847$TrackInfoDialogListener(Audioplayer_1594428562_eee9d64847 outer, AudioItem audioitem) {
		super();
		this.outer = outer;
		this.audioItem = audioitem;
	
	}


	
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		// Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.infoTitle = audioItem.title;
		// With no track info, artist, album and genre are cleared so values from an earlier item
		// are not shown.
		if(trackinfo != null) {
			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoGenre = trackinfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		// Blanked on both branches, so this listener never copies a comment from TrackInfo.
		outer.infoComment = "";
		outer.infoUrl = audioItem.path;
		Audioplayer_1594428562_eee9d64847.updateTrackViews(outer);
		// Set before showDialog so the flag is already true when dialog 2 is created.
		outer.infoDialogShown = true;
		outer.updatePlayerControls();
		outer.showDialog(2);
		
	}
	
	
   	private final AudioItem audioItem;
	final Audioplayer_1594428562_eee9d64847 outer;
}
