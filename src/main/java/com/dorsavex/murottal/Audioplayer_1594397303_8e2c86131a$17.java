package com.dorsavex.murottal;

final class Audioplayer_1594397303_8e2c86131a$17
		implements TrackInfoListener
{
	final Audioplayer_1594397303_8e2c86131a owner;
	final AudioItem item;

	Audioplayer_1594397303_8e2c86131a$17(Audioplayer_1594397303_8e2c86131a audioplayer, AudioItem audioitem)
	{
		owner = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		owner.removeDialog(3);
		Audioplayer_1594397303_8e2c86131a.access$5300(owner);
		owner.infoTitle = item.title;
		// Without track info, artist, album and comment are blanked. Title and file always come
		// from the item.
		if(trackinfo != null)
		{
			owner.infoArtist = trackinfo.artist;
			owner.infoAlbum = trackinfo.album;
			owner.infoComment = trackinfo.genre;
		} else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoComment = "";
		}
		owner.infoDetails = "";
		owner.infoFile = item.path;
		Audioplayer_1594397303_8e2c86131a.access$5100(owner);
		// Set before access$5500 and showDialog(2). $18 calls access$5500 before filling the
		// fields.
		owner.trackInfoShown = true;
		Audioplayer_1594397303_8e2c86131a.access$5500(owner);
		owner.showDialog(2);
	}
}
