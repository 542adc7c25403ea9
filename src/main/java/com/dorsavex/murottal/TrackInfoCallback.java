package com.dorsavex.murottal;

/**
 * Fills the track info fields for the item and opens dialog 2 once metadata arrives.
 */
final class TrackInfoCallback
  implements TrackInfoListener
{
  final AudioItem item;
  final Audioplayer_1594510201_51be4a41d1 outer;

  TrackInfoCallback(Audioplayer_1594510201_51be4a41d1 paramAudioplayer_1594510201_51be4a41d1, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1594510201_51be4a41d1;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.outer.removeDialog(3);
    this.outer.dismissLoading();
    this.outer.infoTitle = this.item.title;
    // A null result blanks artist, album and genre so values from an earlier track are not shown.
    if (paramTrackInfo != null)
    {
      this.outer.infoArtist = paramTrackInfo.artist;
      this.outer.infoAlbum = paramTrackInfo.album;
      this.outer.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoComment = "";
    this.outer.infoPath = this.item.path;
    // Every info field is assigned before updateTrackInfo and showDialog(2) read them.
    this.outer.updateTrackInfo();
    // Set before refreshControls so the controls see the dialog as shown.
    this.outer.trackInfoDialogShown = true;
    this.outer.refreshControls();
    this.outer.showDialog(2);
  }
}
