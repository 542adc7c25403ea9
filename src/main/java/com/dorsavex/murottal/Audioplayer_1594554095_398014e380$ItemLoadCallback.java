/*
 * Bridges the media loader back to the player screen. A successful load goes, with the item
 * captured here, to the screen's static handleTrackInfo. A failure can only record its message in
 * the screen's errorMessage field.
 */
package com.dorsavex.murottal;

/**
 * Tied to one AudioItem; a loaded result goes back to the outer object together with that item.
 */
final class Audioplayer_1594554095_398014e380$ItemLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594554095_398014e380 activity;
    final AudioItem item;
    
    Audioplayer_1594554095_398014e380$ItemLoadCallback
    (Audioplayer_1594554095_398014e380 outer, AudioItem item)
    {
        this.activity = outer;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        // The item comes from construction, so each load result stays matched to the item it was
        // requested for.
        Audioplayer_1594554095_398014e380.handleTrackInfo(this.activity, this.item, trackInfo);
    }
    
    @Override
    public final void onError(String msg, int errCode) {
        // Only codes -3 and -1 store the message; any other code leaves errorMessage as it was.
        if((errCode == MediaLoader.FILE_MISSING) ||
           (errCode == MediaLoader.NO_SOURCE)) {
            this.activity.errorMessage = msg;
        }
    }
}
