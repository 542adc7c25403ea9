/*
 * Failure handler for readTrackInfo. It closes dialog 3 and shows a long toast, writing none of
 * the screen's fields and leaving pending as it was.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594600538_518c088bfd$TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1594600538_518c088bfd activity;

    Audioplayer_1594600538_518c088bfd$TrackInfoErrorRunnable(Audioplayer_1594600538_518c088bfd activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
