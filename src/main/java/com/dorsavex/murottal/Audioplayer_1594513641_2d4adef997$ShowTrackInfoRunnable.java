/*
 * Runs as the fallback that handleTrackInfo hands to readTrackInfo. It clears old info, refreshes
 * the controls, writes the item's fields, pushes them to the views and opens dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Used when no track info is available: dialog 2 shows only the item's title and path, and every
 * other field is empty.
 */
final class Audioplayer_1594513641_2d4adef997$ShowTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1594513641_2d4adef997 audioPlayer;
  final AudioItem item;

  Audioplayer_1594513641_2d4adef997$ShowTrackInfoRunnable(Audioplayer_1594513641_2d4adef997 audioPlayer, AudioItem item)
  {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Dialog 3 is removed first so that it is gone before dialog 2 is shown.
    this.audioPlayer.removeDialog(3);
    this.audioPlayer.clearTrackInfo();
    this.audioPlayer.updatePlayerControls();
    this.audioPlayer.infoTitle = this.item.title;
    // Empty strings rather than null go to setTrackInfo for artist, album, genre and comment.
    this.audioPlayer.infoArtist = "";
    this.audioPlayer.infoAlbum = "";
    this.audioPlayer.infoGenre = "";
    this.audioPlayer.infoComment = "";
    this.audioPlayer.infoPath = this.item.path;
    Audioplayer_1594513641_2d4adef997.updateTrackViews(this.audioPlayer);
    // The flag is set before showDialog(2), so it is already true when the dialog is shown.
    this.audioPlayer.showingTrackInfo = true;
    this.audioPlayer.showDialog(2);
  }
}
