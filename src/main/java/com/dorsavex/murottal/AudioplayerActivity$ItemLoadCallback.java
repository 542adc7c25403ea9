/*
 * Receives the result of loading one audio item for AudioplayerActivity. A successful load goes
 * with the bound item to handleTrackInfo. A FILE_MISSING or NO_SOURCE error leaves its message in
 * the activity's errorMessage field.
 */
package com.dorsavex.murottal;

final  class AudioplayerActivity$ItemLoadCallback implements MediaLoader.LoadCallback {
	final AudioplayerActivity player;

	final AudioItem item;


	AudioplayerActivity$ItemLoadCallback(
		AudioplayerActivity activity,
		AudioItem audioItem) {
		player = activity ;
		item = audioItem;
	}
	
	@Override
	public final void onLoaded(TrackInfo2 trackInfo2){
		// The item comes from the constructor, not from the loaded info.
		AudioplayerActivity.handleTrackInfo(player,item,trackInfo2);
	}
	
	@Override
	public final void onError(String message,int code){
		// Only codes -3 and -1 store the message on the activity; other codes are dropped.
		if(code == MediaLoader.FILE_MISSING || code == MediaLoader.NO_SOURCE) {
		player.errorMessage = message;
		}
	}
}
