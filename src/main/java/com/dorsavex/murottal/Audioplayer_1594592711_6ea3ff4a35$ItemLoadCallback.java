/*
 * Connects the media loader to its player screen for one item. Loads are forwarded to the static
 * handleTrackInfo, and selected failures leave their message in trackLoadMessage.
 */
package com.dorsavex.murottal;

// Inner class

final class Audioplayer_1594592711_6ea3ff4a35$ItemLoadCallback implements MediaLoader.LoadCallback {
    /**
     * Set once in the constructor; every call writes to this screen's fields.
     */
    final Audioplayer_1594592711_6ea3ff4a35 activity;
    final AudioItem item;


    Audioplayer_1594592711_6ea3ff4a35$ItemLoadCallback(Audioplayer_1594592711_6ea3ff4a35 activity, AudioItem audioitem) {
        super();
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackinfo2) {
        // Passes the loaded track, together with the item this callback was created for, to
        // handleTrackInfo.
        Audioplayer_1594592711_6ea3ff4a35.handleTrackInfo(activity, item, trackinfo2);
    }

    @Override
    public final void onError(String message, int code) {
        // only the codes -3 and -1 keep their message
        if ((code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE)) {
            activity.trackLoadMessage = message;
            // Both branches return at once, and the message is the only state this callback
            // changes.
            return;
        } else {
            return;
        }
    }
}
