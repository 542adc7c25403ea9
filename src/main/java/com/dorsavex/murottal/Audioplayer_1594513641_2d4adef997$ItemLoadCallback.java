/*
 * Carries one AudioItem from a load request back to its screen. A successful load goes to the
 * screen's static handleTrackInfo together with that item, and a failure may record its message on
 * the screen.
 */
package com.dorsavex.murottal;

/**
 * Passes a finished load for this item back to the player.
 */
final class Audioplayer_1594513641_2d4adef997$ItemLoadCallback
  implements MediaLoader.LoadCallback
{
  /**
   * Kept so the result reaches the same screen that asked for the load.
   */
  final Audioplayer_1594513641_2d4adef997 audioPlayer;
  final AudioItem item;

  Audioplayer_1594513641_2d4adef997$ItemLoadCallback(Audioplayer_1594513641_2d4adef997 audioPlayer, AudioItem item)
  {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onLoaded(TrackInfo2 trackInfo)
  {
    Audioplayer_1594513641_2d4adef997.handleTrackInfo(this.audioPlayer, this.item, trackInfo);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 are stored as the player's error message. Every other code is ignored.
    if ((code == MediaLoader.FILE_MISSING) || (code == MediaLoader.NO_SOURCE))
      this.audioPlayer.errorMessage = message;
  }
}
