package com.dorsavex.murottal;

final class Audioplayer_1594397303_8e2c86131a$18
		implements Runnable
{
	final Audioplayer_1594397303_8e2c86131a owner;
	final AudioItem item;

	Audioplayer_1594397303_8e2c86131a$18(Audioplayer_1594397303_8e2c86131a audioplayer, AudioItem audioitem)
	{
		owner = audioplayer;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		// Same result as $17 without track info: blank fields, the item's title and file, then
		// showDialog(2).
		owner.removeDialog(3);
		Audioplayer_1594397303_8e2c86131a.access$5300(owner);
		Audioplayer_1594397303_8e2c86131a.access$5500(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoDetails = "";
		owner.infoFile = item.path;
		Audioplayer_1594397303_8e2c86131a.access$5100(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
