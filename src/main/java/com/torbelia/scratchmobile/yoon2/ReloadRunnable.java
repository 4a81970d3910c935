/*
 * Reloads the activity's player WebView, and is run on the UI thread by ReloadTask.
 */
package com.torbelia.scratchmobile.yoon2;

class ReloadRunnable implements Runnable {
	final PlayerActivity activity;
	ReloadRunnable(PlayerActivity _activity) {
		activity = _activity;
	}
	
	@Override
	public void run() {
		activity.player.reload();
	}
}
