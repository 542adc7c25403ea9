package com.dorsavex.murottal;

final class Audioplayer$16 implements TrackInfoLoader.Listener {
	private final Audioplayer activity;
	private final AudioItem audioItem;

	Audioplayer$16(Audioplayer activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onItemLoaded(TrackInfo2 metaData) {
		Audioplayer.access$3300(
				activity, audioItem, metaData);
	}

	@Override
	public final void onError(String taskId, int err) {
		// Codes -3 and -1 both record the task ID; every other code is ignored.
		if (err == -3) {
			activity.pendingTaskId = taskId;
		} else if (err == -1) {
			activity.pendingTaskId = taskId;
		}
	}

}
