package com.dorsavex.murottal;

final class Audioplayer_1594428562_eee9d64847$17 implements TrackInfoListener {
	Audioplayer_1594428562_eee9d64847$17(Audioplayer_1594428562_eee9d64847 audioplayer_1594428562_eee9d, AudioItem audioitem) {
		super();
		this.outer = audioplayer_1594428562_eee9d;
		this.audioItem = audioitem;
	
	}


	
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		// Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
		outer.removeDialog(3);
		Audioplayer_1594428562_eee9d64847.access$5300(outer);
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
		outer.infoComment = "";
		outer.infoUrl = audioItem.path;
		Audioplayer_1594428562_eee9d64847.access$5100(outer);
		// Set before showDialog so the flag is already true when dialog 2 is created.
		outer.infoDialogShown = true;
		Audioplayer_1594428562_eee9d64847.access$5500(outer);
		outer.showDialog(2);
		
	}
	
	
   	private final AudioItem audioItem;
	final Audioplayer_1594428562_eee9d64847 outer;
}
