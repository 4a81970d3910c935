package com.torbelia.scratchmobile.yoon2;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

/**
 * Opens DebugActivity with the stack trace of any exception that escapes the app, then ends the
 * crashed process.
 */
public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread _thread, Throwable _error) {
				Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("error", Log.getStackTraceString(_error));
				startActivity(intent);
				Process.killProcess(Process.myPid());
			}
		});
	}
}
