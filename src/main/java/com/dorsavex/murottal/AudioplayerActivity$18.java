package com.dorsavex.murottal;

/**
 * Fills the info dialog with the item's title and path and blanks every other field. Unlike
 * AudioplayerActivity$17, access$5500 runs before the fields are set.
 */
final  class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity player;

	final AudioItem item;


	AudioplayerActivity$18(
		AudioplayerActivity activity,
		AudioItem audioItem) {
		player = activity ;
		item = audioItem;
	}
	
	@Override
	public final void run(){
		player.removeDialog(3);
		player.access$5300(player);
		player.access$5500(player);
		this.player.infoTitle = item.title;
		AudioplayerActivity activity = this.player;
		activity.infoArtist = "";
		activity = this.player;
		activity.infoAlbum = "";
		activity = this.player;
		activity.infoYear = "";
		activity = this.player;
		activity.infoComment = "";
		this.player.infoPath = item.path;
		this.player.access$5100(this.player);
		this.player.infoChanged = true;
		this.player.showDialog(2);
		return ;
	}
}
