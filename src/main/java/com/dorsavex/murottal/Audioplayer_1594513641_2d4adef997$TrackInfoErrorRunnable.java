/*
 * Failure handler passed to readTrackInfo in handleTrackInfo. It shows the
 * unable_to_get_track_info text and leaves the info fields and showingTrackInfo untouched.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 without showing any track info.
 */
final class Audioplayer_1594513641_2d4adef997$TrackInfoErrorRunnable
  implements Runnable
{
  final Audioplayer_1594513641_2d4adef997 audioPlayer;

  Audioplayer_1594513641_2d4adef997$TrackInfoErrorRunnable(Audioplayer_1594513641_2d4adef997 audioPlayer)
  {
    this.audioPlayer = audioPlayer;
  }

  @Override
  public final void run()
  {
    this.audioPlayer.removeDialog(3);
    Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
