/*
 * Forwards a MediaLoader result for one AudioItem to the outer instance: a loaded TrackInfo2 goes
 * to onItemLoaded together with the item.
 */
package com.dorsavex.murottal;

final class ItemLoadCallback
  implements MediaLoader.LoadCallback
{
  final AudioItem item;
  final Audioplayer_1594510201_51be4a41d1 outer;

  ItemLoadCallback(Audioplayer_1594510201_51be4a41d1 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onLoaded(TrackInfo2 trackInfo)
  {
    this.outer.onItemLoaded(this.item, trackInfo);
  }

  /**
   * Only FILE_MISSING and NO_SOURCE store the message; any other code is dropped and leaves
   * lastErrorMessage as it was.
   */
  @Override
  public final void onError(String message, int code)
  {
    if ((code == MediaLoader.FILE_MISSING) || (code == MediaLoader.NO_SOURCE))
      this.outer.lastErrorMessage = message;
  }
}
