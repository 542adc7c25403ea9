/*
 * Forwards a loaded TrackInfo2 to the activity for the given item, and on some errors records the
 * message.
 */
package com.dorsavex.murottal;

final class TrackInfoLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594430846_e89cc4a278 activity;
    final AudioItem item;

    TrackInfoLoadCallback(Audioplayer_1594430846_e89cc4a278 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        activity.handleTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only FILE_MISSING and NO_SOURCE store the message; other codes are dropped, and nothing
        // is shown from here.
        if (code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE)
            activity.errorMessage = message;
    }
}
