/*
 * Runnable that removes dialog 3 from the owner and shows a long toast saying the track info could
 * not be read.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1594519134_c94879ec74 owner;

    TrackInfoErrorRunnable(final Audioplayer_1594519134_c94879ec74 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
