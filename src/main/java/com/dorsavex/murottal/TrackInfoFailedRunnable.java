/*
 * Closes dialog 3 on the given player and shows a long toast saying track info could not be
 * fetched.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable
{
  final Audioplayer_1594452763_f7f98ac248 owner;

  TrackInfoFailedRunnable(Audioplayer_1594452763_f7f98ac248 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.removeDialog(3);
    // Dialog 3 is dismissed first.
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
