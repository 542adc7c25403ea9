package com.dorsavex.murottal;

/**
 * Forwards a loaded item to the outer activity and keeps only selected error messages.
 */
final class ItemLoadCallback
  implements MediaLoader.LoadCallback
{
  final AudioItem item;
  final Audioplayer_1594510201_51be4a41d1 outer;

  ItemLoadCallback(Audioplayer_1594510201_51be4a41d1 paramAudioplayer_1594510201_51be4a41d1, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1594510201_51be4a41d1;
    this.item = paramAudioItem;
  }

  @Override
  public final void onLoaded(TrackInfo2 paramTrackInfo2)
  {
    this.outer.onItemLoaded(this.item, paramTrackInfo2);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only codes -3 and -1 store the message. Every other error code is dropped without effect.
    if ((paramInt == -3) || (paramInt == -1))
      this.outer.lastErrorMessage = paramString;
  }
}
