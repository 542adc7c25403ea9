/*
 * Task that, when run, removes the activity's dialog with id 3 and then shows a long toast saying
 * the track info could not be obtained.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
  final Audioplayer_1594530020_b30e14377b activity;
  
  UnableToGetTrackInfoRunnable(Audioplayer_1594530020_b30e14377b activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    activity.removeDialog(3);
    // Dialog 3 is removed first.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
