/*
 * Runnable that, for one AudioItem, closes dialog 3 and the loading indicator, refreshes controls,
 * fills the outer info fields with the item's title and path and blank tags, then shows dialog 2.
 */
package com.dorsavex.murottal;

final class ReloadRunnable
  implements Runnable
{
  final AudioItem item;
  final Audioplayer_1594510201_51be4a41d1 outer;

  ReloadRunnable(Audioplayer_1594510201_51be4a41d1 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    this.outer.dismissLoading();
    this.outer.refreshControls();
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoGenre = "";
    this.outer.infoComment = "";
    this.outer.infoPath = this.item.path;
    // Runs after every info field is set, so the blanks replace values left from an earlier item.
    this.outer.updateTrackInfo();
    this.outer.trackInfoDialogShown = true;
    this.outer.showDialog(2);
  }
}
