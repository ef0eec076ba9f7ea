package com.syveza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the launcher as Android starts it, on to the login screen; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends TestSupport {
	@Test
	public void launcherStoresUrlStartsSyncAndOpensLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof NotificationPush);
		// setup() runs the activity through create, start and resume, so the launcher's work is
		// already recorded when the checks below read it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(TestSupport.serverUrl(), app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("url", ""));
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Building from the recorded intent gives the login screen exactly what the launcher sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		View b = login.findViewById(R.id.b_login);
		// Fails with an AssertionError if the button is not shown within 10 s of looper idling.
		TestSupport.waitOnMain(() -> b.isShown());
		View decor = login.getWindow().getDecorView();
		// The decor view has its size from the layout done in setup(). The class's NATIVE graphics
		// mode lets draw() produce real pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// mkdirs() result is ignored; an existing folder is fine.
		new File("target/screenshots").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screenshots/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
