/*
 * Per-item load callback for Audioplayer_1594366182_f0eb156576. A successful load goes with the
 * captured item to handleTrackInfo, which starts the track-info dialog flow. The error path only
 * keeps a url, and only for FILE_MISSING or NO_SOURCE.
 */
package com.dorsavex.murottal;

/**
 * Load callback bound to a single audio item.
 */
final class Audioplayer_1594366182_f0eb156576$ItemLoadCallback
        implements MediaLoader.LoadCallback {
    final Audioplayer_1594366182_f0eb156576
            audioplayer;
    final AudioItem item;

    Audioplayer_1594366182_f0eb156576$ItemLoadCallback(Audioplayer_1594366182_f0eb156576 _audioplayer, AudioItem _item) {
        audioplayer = _audioplayer;
        item = _item;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackinfo) {
        // The item passed on is the one bound at construction, not one taken from trackinfo.
        Audioplayer_1594366182_f0eb156576.handleTrackInfo(audioplayer, item, trackinfo);
    }

    @Override
    public final void onError(String url, int result) {
        // Only results -3 and -1 record the url in errorUrl. Other results are ignored.
        if (result == MediaLoader.FILE_MISSING || result == MediaLoader.NO_SOURCE)
            audioplayer.errorUrl = url;
    }
}
