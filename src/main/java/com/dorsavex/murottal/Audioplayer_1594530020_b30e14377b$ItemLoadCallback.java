/*
 * Links one load to its screen and item. A successful TrackInfo2 goes with the item to
 * handleTrackInfo, and a FILE_MISSING or NO_SOURCE failure stores its message in itemErrorMessage.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594530020_b30e14377b$ItemLoadCallback implements MediaLoader.LoadCallback {
  /**
   * The screen whose handlers and fields receive the result.
   */
  final Audioplayer_1594530020_b30e14377b activity;
  final AudioItem item;
  
  Audioplayer_1594530020_b30e14377b$ItemLoadCallback(Audioplayer_1594530020_b30e14377b activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onLoaded(TrackInfo2 trackInfo) {
    Audioplayer_1594530020_b30e14377b.handleTrackInfo(activity, item, trackInfo);
  }
  
  @Override
  public final void onError(String message, int code) {
    // Only codes -3 and -1 store the message; any other code is ignored.
    if (code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE) {
      activity.itemErrorMessage = message;
    }
  }
}
