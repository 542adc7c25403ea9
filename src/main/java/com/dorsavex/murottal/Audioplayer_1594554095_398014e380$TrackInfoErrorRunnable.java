/*
 * Failure path passed to readTrackInfo. Unlike the other two handlers, it writes no info fields
 * and leaves showingTrackInfo untouched; it only closes dialog 3 and reports the failure.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594554095_398014e380$TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1594554095_398014e380 activity;
    
    Audioplayer_1594554095_398014e380$TrackInfoErrorRunnable
    (Audioplayer_1594554095_398014e380 outer) {
        this.activity = outer;
    }
    
    /**
     * Removes dialog 3 and shows a long toast instead of the info dialog.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity,
                       R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
