/*
 * Carries one AudioItem through a load. On success the TrackInfo2 and the item go to the screen's
 * trackInfoLoaded, and on failure the message may be kept in loadErrorMessage.
 */
package com.dorsavex.murottal;

/**
 * Load callback tied to one AudioItem, which is forwarded on success.
 */
final class Audioplayer_1594532438_848dfae4d4$ItemLoadCallback
  implements MediaLoader.LoadCallback
{
/**
 * The screen that receives results. Both it and item are set once in the constructor.
 */
final Audioplayer_1594532438_848dfae4d4 outer;

    Audioplayer_1594532438_848dfae4d4$ItemLoadCallback(Audioplayer_1594532438_848dfae4d4 outer, AudioItem item)
    {
      this.outer = outer;
      this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackinfo)
    {
      outer.trackInfoLoaded(item, trackinfo);
    }

    /**
     * Other codes leave loadErrorMessage unchanged.
     */
    @Override
    public final void onError(String message, int code)
    {
      // Only error codes -3 and -1 keep their message
      if(code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE)
        outer.loadErrorMessage = message;
    }

    final AudioItem item;
}
