/*
 * Reports that track info could not be obtained: it removes dialog 3 and shows a long toast. The
 * screen's stored info fields and showingTrackInfo are left untouched.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594450263_fd47fda5b8$TrackInfoErrorRunnable
    implements Runnable
{
    final Audioplayer_1594450263_fd47fda5b8 player;

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // Dialog 3 is closed first.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1594450263_fd47fda5b8$TrackInfoErrorRunnable(Audioplayer_1594450263_fd47fda5b8 audioplayer)
    {
        player = audioplayer;
    }
}
