/*
 * Fills the player's track fields from an item and its fetched track info, then refreshes views
 * and controls and replaces dialog 3 with dialog 2.
 */
package com.dorsavex.murottal;

final class AudioItemTrackInfoListener implements TrackInfoListener
{
  final Audioplayer_1594452763_f7f98ac248 owner;
  final AudioItem item;

  AudioItemTrackInfoListener(Audioplayer_1594452763_f7f98ac248 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    owner.removeDialog(3);
    owner.clearTrackInfo();
    owner.trackTitle = item.title;
    // A null result still shows the dialog, with artist, album and year set to empty strings.
    if (trackInfo != null) {
      owner.trackArtist = trackInfo.artist;
      owner.trackAlbum = trackInfo.album;
      owner.trackYear = trackInfo.year;
    } else {
      owner.trackArtist = "";
      owner.trackAlbum = "";
      owner.trackYear = "";
    }
    owner.trackGenre = "";
    owner.trackDescription = item.description;
    Audioplayer_1594452763_f7f98ac248.updateTrackViews(owner);
    owner.showTrackInfo = true;
    owner.updatePlayerControls();
    owner.showDialog(2);
  }
}
