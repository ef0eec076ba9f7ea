/*
 * Sets up the OneSignal push SDK when the app process starts, with verbose SDK logging, and then
 * asks the user for notification permission.
 */
package com.syveza.apps;

import android.app.Application;

import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

public class NotificationPush extends Application {
	private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Verbose SDK logging
		OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
		
		// Initialize OneSignal
		OneSignal.initWithContext(this, ONESIGNAL_APP_ID);
		OneSignal.getNotifications().requestPermission(true, Continue.with(r -> {
			if (r.isSuccess()) {
				boolean accepted = r.getData();
			}
		}));
	}
}
