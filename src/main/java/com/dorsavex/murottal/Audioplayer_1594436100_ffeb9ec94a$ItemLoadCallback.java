/*
 * Per-item load callback for screen 13. onLoaded hands the result and the captured item to the
 * static handleTrackInfo. onError can replace the screen's loadMessage, a field shared by every
 * callback this screen creates.
 */
package com.dorsavex.murottal;

/**
 * Callback that passes loaded track info, or a status message, to the activity.
 */
final class Audioplayer_1594436100_ffeb9ec94a$ItemLoadCallback
implements MediaLoader.LoadCallback {
    final Audioplayer_1594436100_ffeb9ec94a activity;
    /**
     * Final and set once, so later selections on the screen cannot change which item this callback
     * reports.
     */
    final AudioItem item;

    Audioplayer_1594436100_ffeb9ec94a$ItemLoadCallback(Audioplayer_1594436100_ffeb9ec94a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        // Passes along the item captured at creation, so the info is matched to the item that
        // requested it.
        Audioplayer_1594436100_ffeb9ec94a.handleTrackInfo(this.activity, this.item, trackInfo);
    }

    @Override
    public final void onError(String message, int status) {
        // Only the messages of status -3 and -1 are kept
        if (status == MediaLoader.FILE_MISSING || status == MediaLoader.NO_SOURCE) {
            // Other statuses leave the previous loadMessage in place.
            this.activity.loadMessage = message;
        }
    }
}
