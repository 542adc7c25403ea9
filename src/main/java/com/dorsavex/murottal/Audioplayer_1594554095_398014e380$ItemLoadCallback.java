package com.dorsavex.murottal;

/**
 * Tied to one AudioItem; a loaded result goes back to the outer object together with that item.
 */
final class Audioplayer_1594554095_398014e380$ItemLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594554095_398014e380 this$0;
    final AudioItem val$a;
    
    Audioplayer_1594554095_398014e380$ItemLoadCallback
    (Audioplayer_1594554095_398014e380 outer, AudioItem item)
    {
        this.this$0 = outer;
        this.val$a = item;
    }
    
    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        Audioplayer_1594554095_398014e380.handleTrackInfo(this.this$0, this.val$a, trackInfo);
    }
    
    @Override
    public final void onError(String msg, int errCode) {
        // Only codes -3 and -1 store the message; any other code leaves errorMessage as it was.
        if((errCode == -3) ||
           (errCode == -1)) {
            this.this$0.errorMessage = msg;
        }
    }
}
