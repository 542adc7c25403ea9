/*
 * Forwards one item's load result to the screen's static handleTrackInfo. For two failure codes,
 * it keeps the error text in the screen's errorText field.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594600538_518c088bfd$ItemLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594600538_518c088bfd activity;
    final AudioItem item;

    Audioplayer_1594600538_518c088bfd$ItemLoadCallback(Audioplayer_1594600538_518c088bfd activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        // The item is the one captured at construction, not one looked up when the load finishes.
        Audioplayer_1594600538_518c088bfd.handleTrackInfo(this.activity, this.item, trackInfo);
    }

    @Override
    public final void onError(String errorText, int errorCode) {
        // Only error codes -3 and -1 record the message; all other codes are ignored.
        if (errorCode == MediaLoader.FILE_MISSING || errorCode == MediaLoader.NO_SOURCE) {
            this.activity.errorText = errorText;
        }
    }
}
