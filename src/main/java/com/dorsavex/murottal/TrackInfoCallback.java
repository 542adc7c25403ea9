/*
 * Receives track info for one AudioItem and shows it: it closes dialog 3 and the loading
 * indicator, takes title and path from the item and artist, album and genre from the TrackInfo,
 * then refreshes controls and shows dialog 2.
 */
package com.dorsavex.murottal;

final class TrackInfoCallback
  implements TrackInfoListener
{
  final AudioItem item;
  final Audioplayer_1594510201_51be4a41d1 outer;

  TrackInfoCallback(Audioplayer_1594510201_51be4a41d1 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    this.outer.dismissLoading();
    this.outer.infoTitle = this.item.title;
    // A null TrackInfo still opens dialog 2, with artist, album and genre blanked so that values
    // from an earlier item do not remain.
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoGenre = trackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoComment = "";
    this.outer.infoPath = this.item.path;
    this.outer.updateTrackInfo();
    this.outer.trackInfoDialogShown = true;
    this.outer.refreshControls();
    this.outer.showDialog(2);
  }
}
