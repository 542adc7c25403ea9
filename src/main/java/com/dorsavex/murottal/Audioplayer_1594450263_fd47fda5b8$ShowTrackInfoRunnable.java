/*
 * Fills the screen's info fields from the item alone and shows dialog 2. It is the runnable that
 * handleTrackInfo passes to readTrackInfo next to the listener and the error runnable.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594450263_fd47fda5b8$ShowTrackInfoRunnable
    implements Runnable
{
    final Audioplayer_1594450263_fd47fda5b8 player;
    final AudioItem item;

    /**
     * Same as the track-info listener but with no metadata, so only the title and path are filled.
     * updatePlayerControls runs before the fields are set here.
     */
    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.clearTrackInfo();
        player.updatePlayerControls();
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoComment = "";
        player.infoDetails = "";
        player.infoPath = item.path;
        // updateTrackViews reads the fields assigned just above, so it must come after them.
        Audioplayer_1594450263_fd47fda5b8.updateTrackViews(player);
        // showingTrackInfo is set after the views update and before dialog 2 is shown.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    Audioplayer_1594450263_fd47fda5b8$ShowTrackInfoRunnable(Audioplayer_1594450263_fd47fda5b8 audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }
}
