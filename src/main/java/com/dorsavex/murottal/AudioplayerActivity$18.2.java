package com.dorsavex.murottal;

final class AudioplayerActivity$18
    implements Runnable
{
    final AudioplayerActivity player;
    final AudioItem item;

    /**
     * Same as the track-info listener but with no metadata, so only the title and path are filled.
     * access$5500 runs before the fields are set here.
     */
    @Override
    public final void run()
    {
        player.removeDialog(3);
        AudioplayerActivity.access$5300(player);
        AudioplayerActivity.access$5500(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoComment = "";
        player.infoDetails = "";
        player.infoPath = item.path;
        AudioplayerActivity.access$5100(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    AudioplayerActivity$18(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }
}
