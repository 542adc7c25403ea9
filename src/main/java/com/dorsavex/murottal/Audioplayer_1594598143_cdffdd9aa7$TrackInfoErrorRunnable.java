/*
 * Failure handler for readTrackInfo that closes dialog 3 and shows a long toast, leaving the
 * player's info fields and trackInfoReady unchanged.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * For Track Info failure
 */
final class Audioplayer_1594598143_cdffdd9aa7$TrackInfoErrorRunnable implements Runnable {
  Audioplayer_1594598143_cdffdd9aa7$TrackInfoErrorRunnable(final Audioplayer_1594598143_cdffdd9aa7 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audioplayer_1594598143_cdffdd9aa7 player;
}
