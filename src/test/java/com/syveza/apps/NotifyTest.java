/*
 * Checks, under Robolectric, the app-wide wiring around start-up. The Application subclass
 * initialises the push library and asks for notification permission, and MainActivity still moves
 * on to LoginActivity. MainActivity also starts a service that runs in the foreground with an
 * ongoing notification. The boot-completed broadcast must resolve to exactly one receiver, and
 * handling it shows a toast. A failed store-page lookup by the version checker is only logged.
 * Each test acts and then reads Robolectric's shadows (logs, started activities and services,
 * toasts), idling the main looper first where the effect is posted rather than immediate.
 */
package com.syveza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Push set-up at app start, the sync notification service, the restart receiver, the version check. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest extends TestSupport {
	/**
	 * The application Robolectric built for the test run; its shadow holds the activities and
	 * services started through it, and it serves the package manager and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pushIsSetUpWithTheAppIdAndAsksPermissionWithoutStoppingTheApp() {
		assertTrue(app instanceof NotificationPush);
		assertTrue(OneSignal.isInitialized());
		// All log lines under the push library's tag are joined into one string, so each substring
		// check passes whichever line carries the app id or the permission request.
		String log = ShadowLog.getLogsForTag("OneSignal").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
		assertTrue(log.contains("appId: YOUR_ONESIGNAL_APP_ID"));
		assertTrue(log.contains("NotificationsManager.requestPermission()"));
		// Building MainActivity after push set-up and finding the login start proves the
		// permission request did not hold start-up back.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncServiceRunsInForegroundWithItsOngoingNotification() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Consumes the login start recorded on MainActivity's shadow; the service intent is then
		// read from the application's queue.
		shadowOf(main).getNextStartedActivity();
		// The service is built from the intent MainActivity actually started, then given onCreate
		// and a single onStartCommand (flags 0, start id 1), which is where the foreground
		// notification must be posted.
		NotificationService service = Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
		ShadowService shadow = shadowOf(service);
		Notification n = shadow.getLastForegroundNotification();
		assertEquals(1, shadow.getLastForegroundNotificationId());
		assertEquals("Sync Notification...", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(NotificationService.CHANNEL_ID, n.getChannelId());
		// The channel must also exist in the NotificationManager, not only be named on the
		// notification; on Android 8 and later a notification on an unknown channel is not shown.
		assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
		assertEquals(R.drawable.commi, n.getSmallIcon().getResId());
		assertTrue(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Sending the content intent only queues the activity start; the idle that follows lets
		// Robolectric record it before it is read.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bootCompletedReachesRestartServiceWhichSaysSo() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Resolution goes through the manifest's receivers, so the count of 1 means exactly one
		// declared receiver answers boot completed.
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(boot, PackageManager.GET_RESOLVED_FILTER);
		assertEquals(1, found.size());
		ResolveInfo r = found.get(0);
		// The resolved class is created by its no-argument constructor and registered with the
		// resolved filter, so the sendBroadcast below reaches that receiver inside the test.
		app.registerReceiver((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance(), r.filter);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Service restarted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableStorePageLogsWhyAndLoginOpensWithoutMessage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The VersionChecker entry appears after setup returns, so the test waits on the main
		// thread until the first one is logged.
		TestSupport.waitOnMain(() -> !ShadowLog.getLogsForTag("VersionChecker").isEmpty());
		ShadowLog.LogItem why = ShadowLog.getLogsForTag("VersionChecker").get(0);
		assertEquals("IOException while fetching latest version", why.msg);
		// The exception itself must be attached to the log entry, not only described in the
		// message.
		assertNotNull(why.throwable);
		shadowOf(Looper.getMainLooper()).idle();
		// No toast at all: the failed lookup is kept from the user, and the login start is still
		// the next activity.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
