package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be read.
 */
final class ErrorToastRunnable
  implements Runnable
{
  final Audioplayer_1594510201_51be4a41d1 outer;

  ErrorToastRunnable(Audioplayer_1594510201_51be4a41d1 paramAudioplayer_1594510201_51be4a41d1)
  {
    this.outer = paramAudioplayer_1594510201_51be4a41d1;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
