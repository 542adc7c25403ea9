/*
 * Runnable that removes dialog 3 from the outer instance and shows a long toast saying track info
 * could not be obtained.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class ErrorToastRunnable
  implements Runnable
{
  final Audioplayer_1594510201_51be4a41d1 outer;

  ErrorToastRunnable(Audioplayer_1594510201_51be4a41d1 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
