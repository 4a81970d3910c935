/*
 * Timer task that hands a player reload to the activity's UI thread through ReloadRunnable.
 */
package com.torbelia.scratchmobile.yoon2;

import java.util.TimerTask;

class ReloadTask extends TimerTask {
	final PlayerActivity activity;
	ReloadTask(PlayerActivity _activity) {
		activity = _activity;
	}
	
	@Override
	public void run() {
		activity.runOnUiThread(new ReloadRunnable(activity));
	}
}
