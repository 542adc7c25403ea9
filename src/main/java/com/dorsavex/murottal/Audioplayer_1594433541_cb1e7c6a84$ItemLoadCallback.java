/*
 * Per-item load callback for screen 12. A loaded TrackInfo2 goes with the captured item to the
 * static handleTrackInfo, and errors may overwrite the screen's lastMessage field.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594433541_cb1e7c6a84$ItemLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594433541_cb1e7c6a84 activity;
    /**
     * Set once in the constructor, so the result is always paired with the item this callback was
     * made for.
     */
    final AudioItem item;

    Audioplayer_1594433541_cb1e7c6a84$ItemLoadCallback(Audioplayer_1594433541_cb1e7c6a84 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackinfo) {
        Audioplayer_1594433541_cb1e7c6a84.handleTrackInfo(activity, item, trackinfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only messages with code -3 or -1 are kept as lastMessage. All others are dropped.
        if (code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE) {
            activity.lastMessage = message;
        }
    }
}
