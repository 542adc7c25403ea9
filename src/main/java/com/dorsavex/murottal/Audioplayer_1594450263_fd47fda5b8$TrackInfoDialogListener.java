/*
 * Copies a parsed TrackInfo for one item into the screen's info fields, refreshes the views and
 * shows dialog 2. handleTrackInfo builds it together with the show and error runnables and passes
 * all three to readTrackInfo.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594450263_fd47fda5b8$TrackInfoDialogListener
    implements TrackInfoListener
{
    final Audioplayer_1594450263_fd47fda5b8 player;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown with the new info.
        player.removeDialog(3);
        player.clearTrackInfo();
        player.infoTitle = item.title;
        // A missing TrackInfo leaves empty strings instead of null, so the info fields are never
        // null.
        if (trackinfo != null)
        {
            player.infoArtist = trackinfo.artist;
            player.infoAlbum = trackinfo.album;
            // The genre is stored in infoComment, which updateTrackViews passes in the sixth slot
            // of setTrackInfo.
            player.infoComment = trackinfo.genre;
        } else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoComment = "";
        }
        // infoDetails is always empty, whether or not trackinfo is present.
        player.infoDetails = "";
        player.infoPath = item.path;
        Audioplayer_1594450263_fd47fda5b8.updateTrackViews(player);
        // Set before showDialog so the dialog is built in track-info mode.
        player.showingTrackInfo = true;
        // updatePlayerControls runs after the fields are set, the reverse of the order in
        // ShowTrackInfoRunnable.
        player.updatePlayerControls();
        player.showDialog(2);
    }

    Audioplayer_1594450263_fd47fda5b8$TrackInfoDialogListener(Audioplayer_1594450263_fd47fda5b8 audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }
}
