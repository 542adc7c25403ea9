/*
 * Handles the TrackInfo that readTrackInfo delivers for the item given in handleTrackInfo, writing
 * it into the screen's info fields and then opening dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Fills the player's track info fields for this item, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1594513641_2d4adef997$TrackInfoDialogListener
  implements TrackInfoListener
{
  final Audioplayer_1594513641_2d4adef997 audioPlayer;
  final AudioItem item;

  Audioplayer_1594513641_2d4adef997$TrackInfoDialogListener(Audioplayer_1594513641_2d4adef997 audioPlayer, AudioItem item)
  {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.audioPlayer.removeDialog(3);
    // Old track info is cleared before the fields are refilled for this item.
    this.audioPlayer.clearTrackInfo();
    // Title and path always come from the item. A null trackInfo leaves artist, album and genre
    // empty rather than null.
    this.audioPlayer.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.audioPlayer.infoArtist = trackInfo.artist;
      this.audioPlayer.infoAlbum = trackInfo.album;
      this.audioPlayer.infoGenre = trackInfo.genre;
    }
    else
    {
      this.audioPlayer.infoArtist = "";
      this.audioPlayer.infoAlbum = "";
      this.audioPlayer.infoGenre = "";
    }
    // The comment is blanked in both branches, whatever the TrackInfo holds.
    this.audioPlayer.infoComment = "";
    this.audioPlayer.infoPath = this.item.path;
    Audioplayer_1594513641_2d4adef997.updateTrackViews(this.audioPlayer);
    // Unlike the fallback runnable, this refreshes the controls after the flag is set rather than
    // right after clearing.
    this.audioPlayer.showingTrackInfo = true;
    this.audioPlayer.updatePlayerControls();
    this.audioPlayer.showDialog(2);
  }
}
