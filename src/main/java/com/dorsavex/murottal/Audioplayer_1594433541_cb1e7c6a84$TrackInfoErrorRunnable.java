/*
 * Third handler given to readTrackInfo for screen 12. It changes no detail field and leaves
 * detailsRequested alone, only reporting the failure in a long toast.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594433541_cb1e7c6a84$TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1594433541_cb1e7c6a84 activity;

    Audioplayer_1594433541_cb1e7c6a84$TrackInfoErrorRunnable(Audioplayer_1594433541_cb1e7c6a84 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
