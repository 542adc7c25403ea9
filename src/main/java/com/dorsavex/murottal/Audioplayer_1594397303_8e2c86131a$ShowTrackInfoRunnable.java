/*
 * Fallback runnable passed to readTrackInfo that shows dialog 2 for an item, using only its title
 * and path.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594397303_8e2c86131a$ShowTrackInfoRunnable
		implements Runnable
{
	final Audioplayer_1594397303_8e2c86131a owner;
	final AudioItem item;

	Audioplayer_1594397303_8e2c86131a$ShowTrackInfoRunnable(Audioplayer_1594397303_8e2c86131a audioplayer, AudioItem audioitem)
	{
		owner = audioplayer;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		// Same result as TrackInfoDialogListener without track info: blank fields, the item's title
		// and file, then showDialog(2).
		owner.removeDialog(3);
		owner.clearTrackInfo();
		// Runs before the fields are filled and before trackInfoShown is raised, the opposite of
		// the listener's order.
		owner.updatePlayerControls();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoDetails = "";
		owner.infoFile = item.path;
		// Reads the fields just written, so it must stay after them.
		Audioplayer_1594397303_8e2c86131a.updateTrackViews(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
