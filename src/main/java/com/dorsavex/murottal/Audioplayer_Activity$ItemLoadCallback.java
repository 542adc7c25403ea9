package com.dorsavex.murottal;

/**
 * Load callback bound to one AudioItem. onLoaded hands that item and the result to handleTrackInfo,
 * while onError only records the URL.
 */
final
class Audioplayer_Activity$ItemLoadCallback implements MediaLoader.LoadCallback {
	final Audioplayer_Activity this$0;
	final AudioItem val$audioItem;

	Audioplayer_Activity$ItemLoadCallback(
		Audioplayer_Activity paramMainActivity,
		AudioItem paramAudioItem
	) {
		this.this$0 = paramMainActivity;
		this.val$audioItem = paramAudioItem;
	}

	@Override
	public final void onLoaded(TrackInfo2 trackInfo) {
		Audioplayer_Activity.handleTrackInfo(this$0, val$audioItem, trackInfo);
	}

	// Only codes -3 and -1 remember the URL.
	@Override
	public final void onError(String url, int error) {
		if (error == -3
		|| error == -1) {
			this$0.errorUrl = url;
		}
	}
}
