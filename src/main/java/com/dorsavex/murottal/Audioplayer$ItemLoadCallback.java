package com.dorsavex.murottal;

final class Audioplayer$ItemLoadCallback implements MediaLoader.LoadCallback
{
    final Audioplayer outer_Audioplayer;
    final AudioItem item;

    Audioplayer$ItemLoadCallback(final Audioplayer outer_Audioplayer, final AudioItem item) {
        this.outer_Audioplayer = outer_Audioplayer;
        this.item = item;
    }

    @Override
    public final void onLoaded(final TrackInfo2 trackInfo) {
        Audioplayer.handleTrackInfo(outer_Audioplayer, item, trackInfo);
    }

    @Override
    public final void onError(final String s, final int n) {
        // Only status codes -3 and -1 update statusMessage; any other code is ignored.
        if (n != -3 && n != -1) {
            return;
        }
        outer_Audioplayer.statusMessage = s;
    }
}
