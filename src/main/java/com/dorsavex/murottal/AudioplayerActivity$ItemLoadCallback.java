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
		AudioplayerActivity.handleTrackInfo(player,item,trackInfo2);
		return ;
	}
	
	@Override
	public final void onError(String string,int i){
		// Only codes -3 and -1 store the message on the activity; other codes are dropped.
		if(i == -3 || i == -1) {
		player.errorMessage = string;
		}
		return ;
	}
}
