/*
 * Failure handler that applyTrackInfo passes to readTrackInfo. It only closes dialog 3 and shows a
 * long toast from R.string.unable_to_get_track_info, leaving the track fields and trackDialogReady
 * untouched.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Runnable that shows error message if track info is not loaded.
 *
 */
final class Audioplayer_1594371499_8805e69e8a$TrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1594371499_8805e69e8a outer;

  Audioplayer_1594371499_8805e69e8a$TrackInfoErrorRunnable(final Audioplayer_1594371499_8805e69e8a outer) {
    this.outer = outer;
  }

  @Override
  public final void run() {
    // Dialog 3 is the loading dialog.
    this.outer.removeDialog(3);
    // The loading dialog is removed first so that it does not stay open behind the error message.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }
}
