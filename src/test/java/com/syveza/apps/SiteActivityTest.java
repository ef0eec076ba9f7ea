/*
 * Tests SiteActivity, the WebView screen that home entries open, and that login opens for the
 * payment-wait page. Each entry loads a server address with the app token, and the matching title.
 * The WebViewClient keeps the view hidden behind a loader until the page finishes, and hands some
 * addresses out as ACTION_VIEW while loading server addresses itself. It shows an error layout on
 * failure. The WebChromeClient answers file choosers and JS alerts and confirms. The
 * "AndroidInterface" bridge shows toasts, reports the SDK level, shares images through the media
 * store, and launches an external driver app for result 1001. The driver's reply goes back to the
 * page through a javascript: address, and the bridge ignores calls while an outside page is shown.
 */
package com.syveza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Issue 7: the portal's pages in SiteActivity, opened from home (paywait from login), and their JS bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteActivityTest extends TestSupport {
	/**
	 * Package names of the two other apps the e-KYC page needs; install puts them on Robolectric's
	 * package manager.
	 */
	private static final String DRIVER = "com.nsdl.panservicedriver", AGENCY = "protean.assisted.ekyc";

	@Test
	public void eachPageFromHomeLoadsItsAddressWithTokenAndTitle() throws Exception {
		String token = TestSupport.signIn("retailer1", "pass123");
		// Each row holds the home label, the server path and the expected title; the title can
		// differ from the label, as in "Electricity BillPayments".
		String[][] pages = {{"New PAN List", "newpanlist", "New PAN List"}, {"User List", "userList", "User List"},
				{"User Create", "userCreate", "User Create"}, {"Mobile Recharge (Web)", "mobileRecharge", "Mobile Recharge"},
				{"DTH Recharge (Web)", "dthRecharge", "Dth Recharge"}, {"Add Money", "addMoney", "Add Money"},
				{"My Account", "myAccount", "My Account"}, {"My Commission", "commission", "My Commission"},
				{"Complaint Raise", "raiseQuery", "Complaint Raise"}, {"Help Desk", "helpDesk", "Help Desk"},
				{"e-KYC NSDL PAN Card", "ekycpanNsdl", "e-KYC NSDL PAN Card"}, {"Purchase Tokens", "purchaseTokens", "Purchase Tokens"},
				{"e-KYC NSDL Reports", "nsdlekycReports", "e-KYC NSDL Reports"}, {"Refer and Earn", "referEarn", "Refer and Earn"},
				{"Bharat Bill Payments", "bbpsPay", "Bharat Bill Payments"},
				{"Electricity Bill Payments", "electricityBillPay", "Electricity BillPayments"}};
		for (String[] p : pages) {
			SiteActivity site = open(p[0]);
			String url = TestSupport.serverUrl() + p[1] + "?app_token=" + token;
			// Add Money also passes its own address as the callback: with token T the address is
			// BASE + "addMoney?app_token=T&pg_callback=" + BASE + "addMoney?app_token=T".
			if (p[1].equals("addMoney")) {
				url = url + "&pg_callback=" + url;
			}
			assertEquals(url, loaded(site));
			assertEquals(p[2], site.getTitle().toString());
			// Fetching the same address from the test server checks that it serves the expected
			// account page; the path is the assertion message.
			assertTrue(p[1], fetch(url).contains("Ravi Kumar"));
		}
	}

	@Test
	public void paywaitFromLoginLoadsByUserIdAndClosesOnActivation() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.e_username)).setText("newshop");
		((EditText) login.findViewById(R.id.e_password)).setText("pass789");
		// Signing in as newshop must send login on to SiteActivity. The intent is polled for and
		// kept in a one-element array, because the lambda can only capture effectively final
		// locals.
		login.findViewById(R.id.b_login).performClick();
		Intent[] next = new Intent[1];
		TestSupport.waitOnMain(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		SiteActivity site = Robolectric.buildActivity(SiteActivity.class, next[0]).setup().get();
		// This page is addressed by user id 103 and not by a token.
		String url = TestSupport.serverUrl() + "paywait?user_id=103";
		assertEquals(url, loaded(site));
		assertEquals("Paywait", site.getTitle().toString());
		assertTrue(fetch(url).contains("Arun Traders"));

		// Reporting a successful transaction toasts the activation message and finishes the
		// activity.
		bridge(site).successTransaction();
		assertEquals("Your Account Activation Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(site.isFinishing());
	}

	@Test
	public void pageShowsLinksGoOutOrLoadAndALoadErrorShowsTheErrorLayout() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		SiteActivity site = open("Help Desk");
		WebView web = web(site);
		WebViewClient client = shadowOf(web).getWebViewClient();
		Dialog loader = ShadowDialog.getLatestDialog();
		// Until the page finishes, the loader shows and the WebView is GONE; the dismissal is
		// waited for because it is not done at once.
		assertTrue(loader.isShowing());
		assertEquals(View.GONE, web.getVisibility());
		client.onPageFinished(web, loaded(site));
		TestSupport.waitOnMain(() -> !loader.isShowing());
		assertEquals(View.VISIBLE, web.getVisibility());

		for (String out : new String[] {"upi://pay?pa=shop@upi&am=10", "whatsapp://send?text=hi", "wa.me:919000000000",
				"https://sso-nsdl-ekyc-app.pages.dev/start"}) {
			// Each of these addresses (payment and messaging schemes, and one outside host) must
			// be claimed by the client and started as ACTION_VIEW with the address unchanged.
			assertTrue(client.shouldOverrideUrlLoading(web, request(out, true)));
			Intent view = shadowOf(site).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(out, view.getDataString());
		}
		String inside = TestSupport.serverUrl() + "raiseQuery?app_token=x";
		// A server address is also claimed, but loaded into the same WebView, with nothing started
		// outside.
		assertTrue(client.shouldOverrideUrlLoading(web, request(inside, true)));
		assertEquals(inside, loaded(site));
		assertNull(shadowOf(site).getNextStartedActivity());

		// the page failing to load shows the error layout
		WebResourceError offline = new WebResourceError() {
			public int getErrorCode() {
				return WebViewClient.ERROR_CONNECT;
			}

			public CharSequence getDescription() {
				return "net::ERR_CONNECTION_REFUSED";
			}
		};
		// After a load error, the error layout shows and the WebView stays GONE even when
		// onPageFinished follows, so finishing a failed page must not show it again.
		client.onReceivedError(web, request(inside, true), offline);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, site.findViewById(R.id.l_error).getVisibility());
		client.onPageFinished(web, inside);
		TestSupport.waitOnMain(() -> !loader.isShowing());
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	public void bridgeToastAndroidVersionAndSharedQrImage() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		// the device's media store keeps the image the app inserts; Robolectric has none
		Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// shareImage must write to exactly this uri; whatever it writes is collected in gallery
		// and decoded below.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(stored, gallery);
		SiteActivity site = open("Refer and Earn");
		SiteActivity.WebInterface bridge = bridge(site);
		bridge.showToast("Copied");
		assertEquals("Copied", ShadowToast.getTextOfLatestToast());
		assertEquals(Build.VERSION.SDK_INT, bridge.getAndroidVersion());

		// A 7 by 5 blue PNG is sent as a data URI, with NO_WRAP keeping the base64 on one line.
		Bitmap qr = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		qr.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		qr.compress(Bitmap.CompressFormat.PNG, 100, png);
		bridge.shareImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
		Intent chooser = shadowOf(site).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT; its stream must be the media store
		// uri registered above.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
		Bitmap shared = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
		// The stored image must decode to 7 by 5, so the size survives the trip from the data URI
		// to the media store.
		assertEquals(7, shared.getWidth());
		assertEquals(5, shared.getHeight());
	}

	@Test
	public void withBothNsdlAppsTheDriverRunsAndItsResultOpensInThePage() throws Exception {
		SiteActivity site = openEkycWithBothApps();
		// With both apps installed, checking the driver only toasts and starts nothing.
		bridge(site).checkDriver();
		assertEquals("PAN Service Driver Started..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(site).getNextStartedActivity());

		bridge(site).runNsdlApp("nsdl-token", "NEW");
		IntentForResult started = shadowOf(site).getNextStartedActivityForResult();
		// The driver is started for result with code 1001, naming its MainActivity, with the type,
		// the authorization token and show_receipt true as extras.
		assertEquals(1001, started.requestCode);
		assertEquals(new ComponentName(DRIVER, DRIVER + ".MainActivity"), started.intent.getComponent());
		assertEquals("NEW", started.intent.getStringExtra("type"));
		assertEquals("nsdl-token", started.intent.getStringExtra("authorization"));
		assertTrue(started.intent.getBooleanExtra("show_receipt", false));

		// The result JSON holds non-ASCII text, to check that its UTF-8 bytes survive the base64
		// step.
		String data = "{\"ack\":\"N1234\",\"name\":\"\u0930\u0935\u093f \u0915\u0941\u092e\u093e\u0930\"}";
		shadowOf(site).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", data));
		String js = Uri.decode(loaded(site)); // the WebView runs a javascript: address percent-decoded
		String open = "javascript:try{open('";
		assertTrue(js, js.startsWith(open + TestSupport.serverUrl() + "ekycpanNsdl?encrypted_data="));
		// The address handed to open is cut out between the fixed prefix and the ",true,'abc')"
		// tail, then fetched; the server echoes encrypted_data, which must equal plain base64
		// (NO_WRAP) of the UTF-8 result.
		String page = fetch(js.substring(open.length(), js.indexOf("',true,'abc')")));
		String sent = Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		assertTrue(page, page.contains("<p>encrypted_data: " + sent + "</p>"));
	}

	@Test
	public void anOutsidePageCannotUseTheBridge() throws Exception {
		SiteActivity site = openEkycWithBothApps();
		WebView web = web(site);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, request("https://example.com/offers", true));
		// Once the client reports the outside page as started, both bridge calls must do nothing:
		// no activity starts and the screen does not finish.
		client.onPageStarted(web, loaded(site), null);
		bridge(site).runNsdlApp("nsdl-token", "NEW");
		bridge(site).successTransaction();
		assertNull(shadowOf(site).getNextStartedActivity());
		assertFalse(site.isFinishing());

		// A page start on a server address makes the bridge work again.
		client.onPageStarted(web, TestSupport.serverUrl() + "ekycpanNsdl?app_token=x", null);
		bridge(site).runNsdlApp("nsdl-token", "NEW");
		assertEquals(1001, shadowOf(site).getNextStartedActivityForResult().requestCode);
	}

	/** Installs the driver and the agency app, signs in and opens the e-KYC page. */
	private SiteActivity openEkycWithBothApps() throws Exception {
		install(DRIVER);
		install(AGENCY);
		TestSupport.signIn("retailer1", "pass123");
		return open("e-KYC NSDL PAN Card");
	}

	@Test
	public void aMissingNsdlAppIsNamedAndItsStorePageOpens() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		SiteActivity site = open("e-KYC NSDL PAN Card");
		// Round one has neither app, so the driver is named; after the driver is installed, round
		// two names the agency app.
		for (String[] missing : new String[][] {{DRIVER, "Install PAN Service Driver"}, {AGENCY, "Install PAN Service Agency APP"}}) {
			String store = "https://play.google.com/store/apps/details?id=" + missing[0];
			bridge(site).checkDriver();
			assertEquals(missing[1], ShadowToast.getTextOfLatestToast());
			// checkDriver opens the missing app's store page and then HomeActivity, while
			// runNsdlApp opens only the store page.
			assertEquals(store, shadowOf(site).getNextStartedActivity().getDataString());
			assertEquals(HomeActivity.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
			bridge(site).runNsdlApp("nsdl-token", "NEW");
			assertEquals(missing[1], ShadowToast.getTextOfLatestToast());
			assertEquals(store, shadowOf(site).getNextStartedActivity().getDataString());
			install(DRIVER); // next round: the driver is there, the agency app is missing
		}
	}

	@Test
	public void fileChooserAndJsDialogsAnswerThePage() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		SiteActivity site = open("Complaint Raise");
		WebView web = web(site);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		Uri[][] picked = new Uri[1][];
		Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/7");
		for (Intent answer : new Intent[] {new Intent().setData(file), null}) {
			// Preset to a non-null array so that a null afterwards proves the callback was called,
			// with null.
			picked[0] = new Uri[] {Uri.EMPTY};
			assertTrue(chrome.onShowFileChooser(web, v -> picked[0] = v, null));
			IntentForResult pick = shadowOf(site).getNextStartedActivityForResult();
			// The file chooser is started for result and wraps an ACTION_GET_CONTENT intent in
			// EXTRA_INTENT.
			Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
			shadowOf(site).receiveResult(pick.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
			// A cancelled pick with no intent hands null to the page, and a picked file hands an
			// array holding its uri.
			if (answer == null) {
				assertNull(picked[0]);
			} else {
				assertEquals(file, picked[0][0]);
			}
		}

		boolean[] confirmed = new boolean[1];
		// The alert shows its message and confirms the JsResult at once, without a button being
		// tapped.
		assertTrue(chrome.onJsAlert(web, loaded(site), "Query saved", new JsResult(r -> confirmed[0] = true)));
		assertEquals("Query saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(confirmed[0]);
		for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			confirmed[0] = false;
			JsResult result = new JsResult(r -> confirmed[0] = true);
			assertTrue(chrome.onJsConfirm(web, loaded(site), "Raise the complaint?", result));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Raise the complaint?", shadowOf(dialog).getMessage().toString());
			// For a confirm, OK must confirm the JsResult and Cancel must cancel it, each after
			// the click handler has run.
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, confirmed[0]);
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE, shadowOf(result).wasCancelled());
		}
	}

	/** Opens home (the signed-in user is in the preferences) and clicks the entry with this label. */
	private static SiteActivity open(String label) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.listview1);
		// Every entry whose label matches is clicked; the activity built is whichever start home
		// recorded next.
		for (int i = 0; i < list.getCount(); i++) {
			if (label.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		return Robolectric.buildActivity(SiteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static WebView web(SiteActivity site) {
		return site.findViewById(R.id.webview1);
	}

	private static String loaded(SiteActivity site) {
		return shadowOf(web(site)).getLastLoadedUrl();
	}

	private static SiteActivity.WebInterface bridge(SiteActivity site) {
		// The bridge is the object registered on the WebView under the name the pages call,
		// AndroidInterface.
		return (SiteActivity.WebInterface) shadowOf(web(site)).getJavascriptInterface("AndroidInterface");
	}

	/** Puts a stand-in of another app on the device, with a launcher activity named pkg.MainActivity. */
	private static void install(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		// The activity and its MAIN/LAUNCHER filter make the package resolvable when its launch
		// intent or that activity is looked up.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	/** What WebView hands the client for a request of the page (main frame) or of a part of it. */
	private static WebResourceRequest request(String url, boolean mainFrame) {
		// Only the address and the main-frame flag vary: every request is a GET with a gesture, no
		// redirect and no headers.
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return mainFrame;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return true;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return Map.of();
			}
		};
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The whole body is read as UTF-8, and the connection is dropped in finally even if
		// reading fails.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}
