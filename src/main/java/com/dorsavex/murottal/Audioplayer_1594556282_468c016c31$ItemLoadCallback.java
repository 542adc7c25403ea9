/*
 * Receives the media loader's outcome for one item. A load goes to the player's static
 * handleTrackInfo, and a failure with one of two codes stores the reported url in lastUrl.
 */
package com.dorsavex.murottal;

/**
 * Forwards a finished media load to the player for the item it was created with.
 */
final class Audioplayer_1594556282_468c016c31$ItemLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594556282_468c016c31 player;

    final AudioItem item;

    Audioplayer_1594556282_468c016c31$ItemLoadCallback(final Audioplayer_1594556282_468c016c31 player,
                                         AudioItem ai) {
        super();
        this.player = player;
        item = ai;
    }

    @Override
    public final void onLoaded(TrackInfo2 ti) {
        // The item captured at construction is passed on, so the result reaches readTrackInfo
        // together with it.
        Audioplayer_1594556282_468c016c31.handleTrackInfo(player, item, ti);
    }

    @Override
    public final void onError(String url, int code) {
        // Only these two values record the url. Every other code is ignored.
        if (code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE) {
            player.lastUrl = url;
        }
    }
}
