/*
 * Connects one media load to screen 9. onLoaded forwards the loaded TrackInfo2 to the static
 * handleTrackInfo. onError writes into the screen's errorMessage field, which every load callback
 * this screen creates shares.
 */
package com.dorsavex.murottal;

/**
 * Load callback bound to one item. A successful load is handed to the outer activity together with
 * that item.
 */
final class Audioplayer_1594426290_e4d4af7fe3$ItemLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594426290_e4d4af7fe3 outer;
    /**
     * Fixed at construction, so a load that finishes after another item was chosen still reports
     * this one.
     */
    final AudioItem item;

    Audioplayer_1594426290_e4d4af7fe3$ItemLoadCallback ( Audioplayer_1594426290_e4d4af7fe3 _outer,
                                           AudioItem item ) {
        outer = _outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo ) {
        Audioplayer_1594426290_e4d4af7fe3.handleTrackInfo(outer, item,
                                                      trackInfo);
    }

    @Override
    public final void onError(String errorMsg, int errorCode ) {
        // Only codes -3 and -1 store the message; every other error code is ignored.
        if ((errorCode == MediaLoader.FILE_MISSING) || (errorCode == MediaLoader.NO_SOURCE)) { outer.errorMessage = errorMsg; }
    }
}
