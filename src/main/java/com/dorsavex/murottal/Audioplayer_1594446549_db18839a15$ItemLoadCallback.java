/*
 * Relays the outcome of loading one AudioItem to its screen. A successful load hands the track
 * info, with the item, to the screen's static handleTrackInfo; a failure may store the failing uri
 * on the screen.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594446549_db18839a15$ItemLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594446549_db18839a15 activity;
    final AudioItem item;

    Audioplayer_1594446549_db18839a15$ItemLoadCallback(Audioplayer_1594446549_db18839a15 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo2 loadedTrack) {
        // The item captured at construction goes along, so the handler knows which item the info
        // belongs to.
        Audioplayer_1594446549_db18839a15.handleTrackInfo(this.activity, this.item, loadedTrack);
    }

    @Override
    public final void onError(String uri, int code) {
        // Only codes -3 and -1 record the uri in failedTrackUri. Every other code is ignored.
        if (code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE) {
            this.activity.failedTrackUri = uri;
        }
    }
}
