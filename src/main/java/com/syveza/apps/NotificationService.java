/*
 * Runs as a foreground service that shows an ongoing notification titled "Sync Notification..."
 * with an indeterminate progress bar, and tapping it opens MainActivity. Each start command
 * creates the notification channel on Android 8.0 and later, builds the notification and promotes
 * the service with startForeground. Binding is not offered, since onBind returns null.
 */
package com.syveza.apps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
	
	public static final String CHANNEL_ID = "ForegroundServiceChannel";
	
	private Timer _timer = new Timer();
	private TimerTask delay;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		notificationPush();
		
		// On API 26 and later a notification must name a channel that exists, so the channel is
		// created before the builder uses CHANNEL_ID; creating it again on each start is allowed.
		createNotificationChannel();
		PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this,
		                                                        0, new Intent(NotificationService.this, MainActivity.class), 0);
		
		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setContentTitle("Sync Notification...").setContentText("").setProgress(0, 0, true)
				.setSmallIcon(R.drawable.commi)
				.setContentIntent(pendingIntent).setOngoing(true).build();
		
		// The notification keeps id 1, so each start command replaces the same one.
		startForeground(1, notification);
		
		// START_NOT_STICKY means that if the system kills the service, it is not recreated until
		// another explicit start.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}
	
	private void createNotificationChannel() {
		// Channels exist only from API 26; earlier versions ignore the channel id given to the
		// builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel serviceChannel = new NotificationChannel(
					CHANNEL_ID, "Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
			
			NotificationManager manager = getSystemService(NotificationManager.class);
			manager.createNotificationChannel(serviceChannel);
		}
	}
	
	public void notificationPush() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 5000);
	}
	
}
