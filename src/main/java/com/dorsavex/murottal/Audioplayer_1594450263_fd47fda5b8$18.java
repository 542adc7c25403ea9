package com.dorsavex.murottal;

final class Audioplayer_1594450263_fd47fda5b8$18
    implements Runnable
{
    final Audioplayer_1594450263_fd47fda5b8 player;
    final AudioItem item;

    /**
     * Same as the track-info listener but with no metadata, so only the title and path are filled.
     * access$5500 runs before the fields are set here.
     */
    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1594450263_fd47fda5b8.access$5300(player);
        Audioplayer_1594450263_fd47fda5b8.access$5500(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoComment = "";
        player.infoDetails = "";
        player.infoPath = item.path;
        Audioplayer_1594450263_fd47fda5b8.access$5100(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    Audioplayer_1594450263_fd47fda5b8$18(Audioplayer_1594450263_fd47fda5b8 audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }
}
