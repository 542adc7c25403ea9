/*
 * Failure handler for readTrackInfo in trackInfoLoaded. The message is the
 * unable_to_get_track_info string, and the info fields and trackInfoReady stay unchanged.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594532438_848dfae4d4$TrackInfoErrorRunnable
  implements Runnable
{
final Audioplayer_1594532438_848dfae4d4 outer;
    /**
     * Removes dialog 3 and shows a long toast.
     */
    Audioplayer_1594532438_848dfae4d4$TrackInfoErrorRunnable(Audioplayer_1594532438_848dfae4d4 outer)
    {
      this.outer = outer;
    }

    @Override
    public final void run()
    {
      outer.removeDialog(3);
      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
