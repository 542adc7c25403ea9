/*
 * The failed path of readTrackInfo, run on the UI thread when no source was loaded or the
 * retriever threw.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer$TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer activity;

    Audioplayer$TrackInfoErrorRunnable(final Audioplayer activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Closes dialog 3 and shows a long toast.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
