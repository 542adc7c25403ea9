package com.dorsavex.murottal;

final class Audioplayer_1594446549_db18839a15$ItemLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594446549_db18839a15 p;
    final AudioItem item;

    Audioplayer_1594446549_db18839a15$ItemLoadCallback(Audioplayer_1594446549_db18839a15 p, AudioItem i) {
        this.p = p;
        this.item = i;
    }

    @Override
    public final void onLoaded(TrackInfo2 loadedTrack) {
        Audioplayer_1594446549_db18839a15.handleTrackInfo(this.p, this.item, loadedTrack);
    }

    @Override
    public final void onError(String uri, int event) {
        // Only events -3 and -1 record the uri in p.failedTrackUri. Every other event is ignored.
        if (event == -3 || event == -1) {
            this.p.failedTrackUri = uri;
        }
    }
}
