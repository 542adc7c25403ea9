/*
 * Routes the result of loading one audio item back to the player object that started the load.
 */
package com.dorsavex.murottal;

final class AudioItemLoadCallback implements MediaLoader.LoadCallback
{
  final Audioplayer_1594452763_f7f98ac248 owner;
  final AudioItem item;

  AudioItemLoadCallback(Audioplayer_1594452763_f7f98ac248 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onError(String filename, int errorCode) {
    // Only the missing-file and no-source codes record the filename on the player; any other error
    // code is ignored.
    if (errorCode == MediaLoader.FILE_MISSING) {
      owner.failedFilename = filename;
    } else {
      if (errorCode == MediaLoader.NO_SOURCE) {
        owner.failedFilename = filename;
      }
    }
  }

  @Override
  public final void onLoaded(TrackInfo2 loadedAudio) {
    Audioplayer_1594452763_f7f98ac248.handleTrackInfo(owner, item, loadedAudio);
  }
}
