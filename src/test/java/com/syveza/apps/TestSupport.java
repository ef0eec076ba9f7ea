package com.syveza.apps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Shared by the tests: the stand-in server (started before each test, stopped after it), waiting on the main looper, and a signed-in user. */
public abstract class TestSupport {
	protected PortalServer server;

	@Before
	public void startStandIn() throws IOException {
		// Every test binds the same port, so the server must be stopped after each test or the
		// next start fails.
		server = startServer();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	static String serverUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.server_url);
	}

	/** Starts the stand-in at the port of the app's server_url setting. */
	public static PortalServer startServer() throws IOException {
		// The server_url setting must name its port explicitly, because URL.getPort gives -1 when
		// there is none.
		return PortalServer.start(new URL(serverUrl()).getPort());
	}

	/** Runs the main looper until cond holds (replies arrive from OkHttp's threads); 10 s at most. */
	public static void waitOnMain(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			// The looper runs first and the condition is checked after, so a condition that is
			// already true costs one idle.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so work done in the last idle still
			// counts.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			// The sleep gives other threads time to post their replies to the looper.
			Thread.sleep(10);
		}
	}

	/**
	 * Logs in over HTTP as LoginActivity does (userLogin with username and password, the code from
	 * the message's last word, userLogin with otp and otp_token) and stores url, app_token and
	 * is_tpin in the app's "data" preferences. Returns the token.
	 */
	public static String signIn(String username, String password) throws IOException {
		JsonObject login = post("userLogin", Map.of("username", username, "password", password));
		if (!login.get("status").getAsBoolean()) {
			throw new AssertionError("login refused: " + login);
		}
		String message = login.get("message").getAsString();
		// The code is the text after the message's last space, e.g. "... Your OTP is 04711" gives
		// "04711". A message with no space gives the whole message.
		JsonObject verify = post("userLogin", Map.of("otp", message.substring(message.lastIndexOf(' ') + 1),
				"otp_token", login.get("otp_token").getAsString()));
		if (!verify.get("status").getAsBoolean()) {
			throw new AssertionError("verify refused: " + verify);
		}
		String token = verify.get("app_token").getAsString();
		// Commit writes synchronously, so the app sees these values as soon as this returns.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("url", serverUrl()).putString("app_token", token)
				.putString("is_tpin", verify.get("is_tpin").getAsString()).commit();
		return token;
	}

	private static JsonObject post(String endpoint, Map<String, String> fields) throws IOException {
		// The endpoint is appended directly, so server_url must end with "/".
		HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + endpoint).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(new Gson().toJson(fields).getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws an IOException here for HTTP status 400 or above. Such refusals
		// never reach the status checks in signIn.
		try (InputStream in = c.getInputStream()) {
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
		} finally {
			c.disconnect();
		}
	}
}
