/*
 * Third handler passed to readTrackInfo for screen 9; it changes no info field or the
 * infoRequested flag and only reports the failure in a toast, with the screen as its Context.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594426290_e4d4af7fe3$TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1594426290_e4d4af7fe3 outer;

    Audioplayer_1594426290_e4d4af7fe3$TrackInfoErrorRunnable ( Audioplayer_1594426290_e4d4af7fe3 _outer ) {
        outer = _outer;
    }

    @Override
    public final void run ( ) {
        outer.removeDialog(3);
        // Closes dialog 3 and shows a long toast instead of the info dialog.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
