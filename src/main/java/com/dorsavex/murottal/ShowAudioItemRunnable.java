/*
 * Shows one item's title and description in the player with artist, album, year and genre blank,
 * then refreshes the views and replaces dialog 3 with dialog 2.
 */
package com.dorsavex.murottal;

final class ShowAudioItemRunnable implements Runnable
{
  final Audioplayer_1594452763_f7f98ac248 owner;
  final AudioItem item;

  ShowAudioItemRunnable(Audioplayer_1594452763_f7f98ac248 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    owner.removeDialog(3);
    owner.clearTrackInfo();
    owner.updatePlayerControls();
    owner.trackTitle = item.title;
    owner.trackArtist = "";
    owner.trackAlbum = "";
    owner.trackYear = "";
    owner.trackGenre = "";
    owner.trackDescription = item.description;
    Audioplayer_1594452763_f7f98ac248.updateTrackViews(owner);
    owner.showTrackInfo = true;
    owner.showDialog(2);
  }
}
