/*
 * Listener that readTrackInfo calls for one item of Audioplayer_1594397303_8e2c86131a, with a
 * TrackInfo that may be null. It fills the info fields, pushes them to setTrackInfo through
 * updateTrackViews, raises trackInfoShown and opens dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594397303_8e2c86131a$TrackInfoDialogListener
		implements TrackInfoListener
{
	final Audioplayer_1594397303_8e2c86131a owner;
	final AudioItem item;

	Audioplayer_1594397303_8e2c86131a$TrackInfoDialogListener(Audioplayer_1594397303_8e2c86131a audioplayer, AudioItem audioitem)
	{
		owner = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.infoTitle = item.title;
		// Without track info, artist, album and comment are blanked. Title and file always come
		// from the item.
		if(trackinfo != null)
		{
			owner.infoArtist = trackinfo.artist;
			owner.infoAlbum = trackinfo.album;
			// The genre is kept in infoComment, which updateTrackViews passes as the sixth
			// argument of setTrackInfo.
			owner.infoComment = trackinfo.genre;
		} else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoComment = "";
		}
		// infoDetails is blank on this path as well; it goes in the seventh argument.
		owner.infoDetails = "";
		owner.infoFile = item.path;
		Audioplayer_1594397303_8e2c86131a.updateTrackViews(owner);
		// Set before updatePlayerControls and showDialog(2). ShowTrackInfoRunnable calls
		// updatePlayerControls before filling the fields.
		owner.trackInfoShown = true;
		owner.updatePlayerControls();
		owner.showDialog(2);
	}
}
