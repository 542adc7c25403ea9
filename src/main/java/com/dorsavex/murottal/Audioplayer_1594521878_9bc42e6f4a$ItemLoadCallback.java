/*
 * Remembers the screen and item for one load. Success goes to the screen's onTrackInfoLoaded with
 * the item, and a failure may store its message in lastErrorMessage.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594521878_9bc42e6f4a$ItemLoadCallback implements MediaLoader.LoadCallback {
    Audioplayer_1594521878_9bc42e6f4a$ItemLoadCallback(Audioplayer_1594521878_9bc42e6f4a outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo2 info) {
        outer.onTrackInfoLoaded(item, info);
    }

    @Override
    public final void onError(String message, int error) {
        // Only error codes -3 and -1 record the message. All other codes are dropped silently.
        if (!(((error == MediaLoader.FILE_MISSING) || (error == MediaLoader.NO_SOURCE)))) {
            return;
        }
        outer.lastErrorMessage = message;
    }

	/**
	 * Both fields are declared after the methods and are set once in the constructor.
	 */
	final Audioplayer_1594521878_9bc42e6f4a outer;
	final AudioItem item;
}
