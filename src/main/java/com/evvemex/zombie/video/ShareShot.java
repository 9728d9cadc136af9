package com.evvemex.zombie.video;

import android.app.Activity;

/**
 * The shot that a result screen shares. VideoPlayerActivity creates one for itself and builds
 * and sends its share intent on its own.
 */
public class ShareShot {

	Activity activity;

	public ShareShot(Activity activity) {
		this.activity = activity;
	}
}
