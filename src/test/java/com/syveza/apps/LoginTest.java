/*
 * Covers the launcher and login flow. `MainActivity` starts login, which shows a loader dialog
 * while it fetches the social links. A login first reveals a one-time code panel, and only the
 * code's check stores the token and opens home. The helpers chain as `logIn` to `openLogin` to
 * `click` and `waitLoader`, so each step waits for the loader before asserting. Other tests point
 * the stored `url` preference elsewhere to provoke failures and check the web pages reached from
 * login.
 */
package com.syveza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Login with its one-time code, its refusals, the paywait page, the social links, sign up and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		// The same `data` preferences file the app uses, so tests can read the token and preset
		// the server `url`.
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/** The launcher, then the login screen it opens, once the social links' loader has gone. */
	private LoginActivity openLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitLoader();
		return login;
	}

	private static void waitLoader() throws InterruptedException {
		// Takes whichever alert dialog was shown last. A caller must trigger the loader before
		// calling, or the wait checks an older dialog.
		AlertDialog loader = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.waitOnMain(() -> !loader.isShowing());
	}

	private static void click(Activity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		waitLoader();
	}

	private static EditText field(Activity a, int id) {
		return a.findViewById(id);
	}

	private LoginActivity logIn(String username, String password) throws Exception {
		LoginActivity a = openLogin();
		field(a, R.id.e_username).setText(username);
		field(a, R.id.e_password).setText(password);
		click(a, R.id.b_login);
		return a;
	}

	@Test
	public void loginFillsCodeVerifiesAndOpensHome() throws Exception {
		LoginActivity a = logIn("retailer1", "pass123");
		assertEquals(View.GONE, a.findViewById(R.id.l_login).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.l_otp).getVisibility());
		// The one-time code arrives already filled into the field as five digits.
		assertTrue(field(a, R.id.e_otp).getText().toString().matches("\\d{5}"));
		click(a, R.id.b_otp);
		assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(!sp.getString("app_token", "").isEmpty());
		// Verifying the code also stores the user's `is_tpin` setting, which is `ON` for this
		// account.
		assertEquals("ON", sp.getString("is_tpin", ""));
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Setting up home from the started intent checks that it opens with the newly stored
		// token.
		Robolectric.buildActivity(HomeActivity.class, home).setup();
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		LoginActivity a = logIn("retailer1", "nope");
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.l_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.l_otp).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongCodeShowsServerMessageAndBringsLoginBackWithPasswordCleared() throws Exception {
		LoginActivity a = logIn("retailer1", "pass123");
		String code = field(a, R.id.e_otp).getText().toString();
		// Changes only the last digit so the code is surely wrong: `12340` becomes `12341`, and
		// any other ending becomes `0`.
		field(a, R.id.e_otp).setText(code.substring(0, 4) + (code.charAt(4) == '0' ? '1' : '0'));
		click(a, R.id.b_otp);
		assertEquals("Wrong OTP: please log in again", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.l_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.l_otp).getVisibility());
		assertEquals("", field(a, R.id.e_password).getText().toString());
		// A refused code leaves no token stored, so the user must log in again from the start.
		assertEquals("", sp.getString("app_token", ""));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void storedTokenGoesStraightToHome() throws Exception {
		// A sign-in done beforehand leaves a token, so login forwards at once without showing its
		// form.
		TestSupport.signIn("retailer2", "pass456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void socialButtonsOpenTheirLinks() throws Exception {
		LoginActivity a = openLogin();
		List<String> opened = new ArrayList<>();
		// Each social button must start an `ACTION_VIEW` intent; their data strings are collected
		// and compared in click order.
		for (int id : new int[] {R.id.whatsapp_btn, R.id.whatsapp_channel_btn, R.id.youtube_btn, R.id.playstore_btn}) {
			a.findViewById(id).performClick();
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			opened.add(view.getDataString());
		}
		assertEquals(List.of("https://wa.me/919800000001", "http://whatsapp.com/channel/retailerportal",
				"https://www.youtube.com/@retailerportal", "https://play.google.com/store/apps/details?id=com.syveza.apps"), opened);
	}

	@Test
	public void aReplyThatIsNoJsonIsShownAndSocialButtonsWaitForTheirLinks() throws Exception {
		sp.edit().putString("url", TestSupport.serverUrl() + "old/").commit(); // the server answers with its error page
		// The `url` preference must be committed before the screen is built so its requests go
		// under `/old/`.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitLoader();
		a.findViewById(R.id.whatsapp_btn).performClick();
		// The links never loaded, so the social button starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		field(a, R.id.e_username).setText("retailer1");
		field(a, R.id.e_password).setText("pass123");
		click(a, R.id.b_login);
		// The error text the server returned is shown as the toast instead of a parsed JSON
		// message.
		assertEquals("No POST /old/userLogin", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.l_login).getVisibility());
	}

	@Test
	public void aUpiLinkOnTheSignUpPageWithNoUpiAppLeavesThePageOpen() throws Exception {
		// Makes Robolectric resolve started intents, so a `upi:` link with no app to handle it
		// fails as it would on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		sp.edit().putString("url", TestSupport.serverUrl()).commit();
		RegPageActivity page = Robolectric.buildActivity(RegPageActivity.class).setup().get();
		WebView web = page.findViewById(R.id.webview1);
		// The page's client takes the link itself (`true`) and, finding no app, leaves the page
		// open instead of closing.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "upi://pay?pa=shop@upi&am=10"));
		assertFalse(page.isFinishing());
	}

	@Test
	public void signUpAndForgotPasswordLoadTheServersPages() throws Exception {
		LoginActivity a = openLogin();
		a.findViewById(R.id.reg_button).performClick();
		Intent reg = shadowOf(a).getNextStartedActivity();
		// The sign-up page's WebView loads the `signUp` path under the server URL.
		Activity page = Robolectric.buildActivity(RegPageActivity.class, reg).setup().get();
		assertEquals(TestSupport.serverUrl() + "signUp", shadowOf((WebView) page.findViewById(R.id.webview1)).getLastLoadedUrl());
		a.findViewById(R.id.pwd_button).performClick();
		Intent pwd = shadowOf(a).getNextStartedActivity();
		// `pwdActivity` is used under its declared name; its WebView loads `forgotPassword` under
		// the server URL.
		page = Robolectric.buildActivity(pwdActivity.class, pwd).setup().get();
		assertEquals(TestSupport.serverUrl() + "forgotPassword", shadowOf((WebView) page.findViewById(R.id.webview1)).getLastLoadedUrl());
	}
}
