/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1594430846_e89cc4a278 activity;

    TrackInfoErrorTask(Audioplayer_1594430846_e89cc4a278 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
