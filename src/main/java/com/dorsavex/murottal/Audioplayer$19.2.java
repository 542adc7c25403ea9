package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
	private final Audioplayer activity;

	Audioplayer$19(Audioplayer outer) {
		this.activity = outer;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first so it does not stay open behind the toast.
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG)
				.show();
	}

}
