package com.dorsavex.murottal;

// Inner class

final class Audioplayer_1594592711_6ea3ff4a35$ItemLoadCallback implements MediaLoader.LoadCallback {
    final Audioplayer_1594592711_6ea3ff4a35 this$0;
    final AudioItem val$item;


    Audioplayer_1594592711_6ea3ff4a35$ItemLoadCallback(Audioplayer_1594592711_6ea3ff4a35 this$0, AudioItem audioitem) {
        super();
        this.this$0 = this$0;
        val$item = audioitem;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackinfo2) {
        // Passes the loaded track, together with the item this callback was created for, to
        // handleTrackInfo.
        Audioplayer_1594592711_6ea3ff4a35.handleTrackInfo(this$0, val$item, trackinfo2);
    }

    @Override
    public final void onError(String s, int i1) {
        // only the codes -3 and -1 keep their message
        if ((i1 == -3 || i1 == -1)) {
            this$0.trackLoadMessage = s;
            return;
        } else {
            return;
        }
    }
}
