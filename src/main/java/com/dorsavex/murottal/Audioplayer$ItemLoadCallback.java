/*
 * Adapts MediaLoader's result for one track: a loaded source goes to handleTrackInfo, and an error
 * only stores its message on the screen.
 */
package com.dorsavex.murottal;

final class Audioplayer$ItemLoadCallback implements MediaLoader.LoadCallback
{
    final Audioplayer activity;
    final AudioItem item;

    Audioplayer$ItemLoadCallback(final Audioplayer activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(final TrackInfo2 trackInfo) {
        // handleTrackInfo then reads the tags and leads to dialog 2 or to the error toast.
        Audioplayer.handleTrackInfo(activity, item, trackInfo);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only status codes -3 and -1 update statusMessage; any other code is ignored.
        if (code != MediaLoader.FILE_MISSING && code != MediaLoader.NO_SOURCE) {
            return;
        }
        activity.statusMessage = message;
    }
}
