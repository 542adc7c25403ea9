/*
 * Carries one AudioItem's load result back to its screen. On success the track info goes, with the
 * item, to the screen's static handleTrackInfo. On failure with either of the two recognised
 * codes, the message is stored in the screen's errorMessage.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594450263_fd47fda5b8$ItemLoadCallback
    implements MediaLoader.LoadCallback
{
    final Audioplayer_1594450263_fd47fda5b8 player;
    final AudioItem item;

    /**
     * Forwards the loaded track info for the item this callback was created with.
     */
    @Override
    public final void onLoaded(TrackInfo2 trackinfo2)
    {
        Audioplayer_1594450263_fd47fda5b8.handleTrackInfo(player, item, trackinfo2);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 keep the message. Other error codes are ignored.
        if (code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE)
        {
            player.errorMessage = message;
        }
    }

    /**
     * Both fields are final and set only here, so each callback serves a single item and screen.
     */
    Audioplayer_1594450263_fd47fda5b8$ItemLoadCallback(Audioplayer_1594450263_fd47fda5b8 audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }
}
