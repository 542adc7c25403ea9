/*
 * Fallback given to readTrackInfo in trackInfoLoaded. It closes dialog 3, clears the data, runs
 * the screen's onPause override, fills title and path from the item and opens dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594532438_848dfae4d4$ShowTrackInfoRunnable
  implements Runnable
{
final Audioplayer_1594532438_848dfae4d4 outer;
    /**
     * Fallback when no track info is available: only title and path are filled, and every other
     * field is blank.
     */
    Audioplayer_1594532438_848dfae4d4$ShowTrackInfoRunnable(Audioplayer_1594532438_848dfae4d4 outer, AudioItem item)
    {
      this.outer = outer;
      this.item = item;
    }

    @Override
    public final void run()
    {
      outer.removeDialog(3);
      outer.resetData();
      // The override calls super.onPause and then updatePlayerControls, so this call also
      // refreshes the controls.
      outer.onPause();
      outer.infoTitle = item.title;
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
      outer.infoComment = "";
      outer.infoPath = item.path;
      outer.displayInfo();
      outer.trackInfoReady = true;
      outer.showDialog(2);
    }

    final AudioItem item;
}
