/*
 * Receives broadcasts and only shows a "Service restarted" message; it starts no service itself.
 */
package com.syveza.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartService extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SketchwareUtil.showMessage(context, "Service restarted");
	}
	
	
}
