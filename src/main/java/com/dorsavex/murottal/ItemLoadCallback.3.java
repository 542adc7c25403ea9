package com.dorsavex.murottal;

final class ItemLoadCallback implements MediaLoader.LoadCallback {
  final Audioplayer_1594530020_b30e14377b activity;
  final AudioItem item;
  
  ItemLoadCallback(Audioplayer_1594530020_b30e14377b activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfoLoaded(TrackInfo2 trackInfo) {
    Audioplayer_1594530020_b30e14377b.access$3300(activity, item, trackInfo);
  }
  
  @Override
  public final void onItemError(String message, int code) {
    // Only codes -3 and -1 store the message; any other code is ignored.
    if (code == -3 || code == -1) {
      activity.itemErrorMessage = message;
    }
  }
}
