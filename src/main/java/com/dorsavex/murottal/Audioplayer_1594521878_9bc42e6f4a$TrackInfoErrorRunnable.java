/*
 * Failure handler for readTrackInfo. It closes dialog 3 and shows a long toast with
 * unable_to_get_track_info, leaving the info fields and showTrackInfo as they were.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594521878_9bc42e6f4a$TrackInfoErrorRunnable implements Runnable {
    Audioplayer_1594521878_9bc42e6f4a$TrackInfoErrorRunnable(Audioplayer_1594521878_9bc42e6f4a outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

	final Audioplayer_1594521878_9bc42e6f4a outer;
}
