/*
 * Handles the TrackInfo that readTrackInfo delivers in trackInfoLoaded. It writes that info and
 * the item's title and path into the screen's fields, shows them via displayInfo, and opens dialog
 * 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594532438_848dfae4d4$TrackInfoDialogListener
  implements TrackInfoListener
{
final Audioplayer_1594532438_848dfae4d4 outer;
    /**
     * Fills the info fields from the track info once it arrives. A null trackinfo leaves artist,
     * album and genre blank.
     */
    Audioplayer_1594532438_848dfae4d4$TrackInfoDialogListener(Audioplayer_1594532438_848dfae4d4 outer, AudioItem item)
    {
      this.outer = outer;
      this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
      // Dialog 3 is removed before dialog 2 is shown, and trackInfoReady is set first so the
      // dialog sees the data.
      outer.removeDialog(3);
      outer.resetData();
      outer.infoTitle = item.title;
      if(trackinfo != null)
      {
        outer.infoArtist = trackinfo.artist;
        outer.infoAlbum = trackinfo.album;
        outer.infoGenre = trackinfo.genre;
      } else
      {
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
      }
      // The comment is blanked in both branches, and the path always comes from the item.
      outer.infoComment = "";
      outer.infoPath = item.path;
      outer.displayInfo();
      outer.trackInfoReady = true;
      // onPause here calls super.onPause and then updatePlayerControls, after the flag has been
      // set.
      outer.onPause();
      outer.showDialog(2);
    }

    final AudioItem item;
}
