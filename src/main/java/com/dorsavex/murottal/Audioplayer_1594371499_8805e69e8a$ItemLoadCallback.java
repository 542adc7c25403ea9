/*
 * Per-item load callback for Audioplayer_1594371499_8805e69e8a. Success forwards to
 * applyTrackInfo, which sets up the dialog helpers for this item. An error stores its message in
 * lastErrorMessage only when the code is FILE_MISSING or NO_SOURCE.
 */
package com.dorsavex.murottal;

/**
 * Callback to receive audio item's track info loading results.
 *
 */
final class Audioplayer_1594371499_8805e69e8a$ItemLoadCallback implements MediaLoader.LoadCallback {
  /**
   * The screen that receives both the loaded info and any kept error message.
   */
  final Audioplayer_1594371499_8805e69e8a outer;
  final AudioItem audioItem;

  Audioplayer_1594371499_8805e69e8a$ItemLoadCallback(final Audioplayer_1594371499_8805e69e8a outer,
      final AudioItem audioItem) {
    this.outer = outer;
    this.audioItem = audioItem;
  }

  @Override
  public final void onLoaded(final TrackInfo2 trackInfo) {
    // Hands the loaded info to the outer class together with the item this callback was created
    // for.
    Audioplayer_1594371499_8805e69e8a.applyTrackInfo(this.outer, this.audioItem, trackInfo);
  }

  @Override
  public final void onError(final String errorMessage, final int errorCode) {
    // The message is only kept for these two error codes.
    if (errorCode == MediaLoader.FILE_MISSING
        || errorCode == MediaLoader.NO_SOURCE) {
      // Any other error code leaves lastErrorMessage as it was.
      this.outer.lastErrorMessage = errorMessage;
    }
  }
}
