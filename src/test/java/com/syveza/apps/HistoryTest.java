/*
 * Drives the four history screens end to end against the local server that `TestSupport` exposes
 * as `server`. Setup posts one recharge and one PAN application straight to the server's
 * endpoints, so every history has known rows dated today. Each test opens a history through the
 * home list, as `open` does, and sets dates with `pick`. It then runs a query with `search`, which
 * waits until the reply's adapter has replaced the old one and every row is laid out. Cards are
 * checked for the views they show or hide and for the colour of their status mark.
 */
package com.syveza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The four histories opened from home, over records the stand-in made from a recharge and a PAN application. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest extends TestSupport {
	/**
	 * ARGB colours compared against the `ColorDrawable` background of a card's `l_mark` view, as
	 * read by `mark`.
	 */
	private static final int GREEN = 0xff00c853, RED = 0xffd50000;
	/**
	 * Gives each test its own directory, which the share test mounts as external storage.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Uses the same `yyyy-MM-dd` pattern that `pick` checks, because a freshly opened history
	 * fills both date fields with today.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

	@Before
	public void setUp() throws Exception {
		// The returned token is sent inside both setup requests so the server charges them to this
		// user.
		String token = TestSupport.signIn("retailer1", "pass123");
		// Setup, through the stand-in's own API: one recharge and one PAN application (which also takes a coupon).
		post("getRecharge", "application/json", ("{\"app_token\":\"" + token
				+ "\",\"number\":\"9810012345\",\"operator\":\"1\",\"amount\":\"10\",\"tpin\":\"1234\"}").getBytes(StandardCharsets.UTF_8));
		// Holds the hand-built multipart body, with every part opened by `--XB` to match the
		// boundary declared in `post`'s content type.
		StringBuilder b = new StringBuilder();
		// Flat pairs of form field name and value, walked two at a time below, so the array length
		// must stay even.
		String[] kv = {"title", "Shri", "first_name", "Asha", "last_name", "Rao", "name_on_card", "ASHA RAO", "dob", "01/02/1990",
				"gender", "Female", "father_last_name", "Rao", "aadhar_number", "123412341234", "aadhar_name", "Asha Rao",
				"mobile_no", "9810012345", "email_id", "asha@example.com", "address1", "1 Main Road", "address2", "Ward 2",
				"address3", "Town", "address4", "Block", "district", "Pune", "state", "Maharashtra", "pin_code", "411001",
				"type", "Normal", "app_token", token};
		// File parts come first: each has a filename and a JPEG content type, and fixed bytes as
		// its body.
		for (String f : new String[] {"photo", "sign", "addhar_front"}) {
			b.append("--XB\r\nContent-Disposition: form-data; name=\"").append(f).append("\"; filename=\"").append(f)
					.append(".jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n");
		}
		// Each text part is a header line, a blank line, the value and a CRLF, for example
		// `name="district"` followed by `Pune`.
		for (int i = 0; i < kv.length; i += 2) {
			b.append("--XB\r\nContent-Disposition: form-data; name=\"").append(kv[i]).append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
		}
		// The closing `--XB--` delimiter is appended just before sending, ending the multipart
		// body.
		post("panUpload", "multipart/form-data; boundary=XB", b.append("--XB--\r\n").toString().getBytes(StandardCharsets.UTF_8));
		// Confirms the server kept both records, so a row count that differs later points at the
		// app rather than at setup.
		assertEquals(1, server.recharges.size());
		assertEquals(1, server.panApplications.size());
	}

	/**
	 * Entries 4 to 7 of home are, in order, the wallet, coupon, PAN and recharge histories, so
	 * `titles[e]` and `rows[e]` line up with `open(4 + e)`.
	 */
	@Test
	public void eachHistoryOpensFromHomeAndListsItsRowsBetweenThePickedDates() throws Exception {
		String[] titles = {"Wallet History", "Coupons History", "Pan History", "Recharge History"};
		// The wallet lists two rows and each other history lists one; only the first card of each
		// list is checked in detail.
		int[] rows = {2, 1, 1, 1};
		for (int e = 0; e < 4; e++) {
			HistoryActivity a = open(4 + e);
			// Only the wallet history asks for permissions. `open` has already granted them, so
			// the request stays recorded.
			assertEquals(e == 0, shadowOf(a).getLastRequestedPermission() != null);
			assertEquals(titles[e], a.getTitle().toString());
			assertEquals(today, text(a, R.id.t_from));
			assertEquals(today, text(a, R.id.t_to));
			// Sets From to yesterday and To to today, a range that holds the records made in
			// setup.
			pick(a, R.id.l_df, -1);
			pick(a, R.id.l_dt, 0);
			ListView list = search(a);
			assertEquals(rows[e], list.getAdapter().getCount());
			// Reading the child view checks the card as it is laid out on screen, not only the
			// adapter's data.
			View card = list.getChildAt(0);
			assertEquals(rows[e], list.getChildCount());
			if (e == 0) { // wallet: the debit of the PAN application, balances but no number
				assertTrue(card.findViewById(R.id.l_opening).isShown());
				assertEquals(View.GONE, card.findViewById(R.id.l_number).getVisibility());
				assertEquals(GREEN, mark(card));
			} else if (e == 1) { // coupon: quantity and debit, no balances
				assertTrue(card.findViewById(R.id.l_qty).isShown());
				assertEquals(View.GONE, card.findViewById(R.id.l_opening).getVisibility());
			} else if (e == 2) { // PAN: its own card, type as its head, pending is red
				assertNotNull(card.findViewById(R.id.t_ackno));
				assertEquals("Normal", ((TextView) card.findViewById(R.id.textview38)).getText().toString());
				assertEquals(server.panApplications.get(0).row.get("ack_no"), ((TextView) card.findViewById(R.id.t_ackno)).getText().toString());
				assertEquals(RED, mark(card));
			} else { // recharge: number and operator, success is green, not yet disputed
				assertEquals("9810012345", ((TextView) card.findViewById(R.id.t_number)).getText().toString());
				assertEquals(View.GONE, card.findViewById(R.id.l_opening).getVisibility());
				assertTrue(card.findViewById(R.id.dispute).isShown());
				assertEquals(GREEN, mark(card));
			}
			// A range the records are not in: nothing listed.
			pick(a, R.id.l_df, -400);
			// Both ends lie more than a year back, so the records dated today are excluded and the
			// app shows its empty toast.
			pick(a, R.id.l_dt, -365);
			assertEquals(0, search(a).getAdapter().getCount());
			assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * The client checks the date pattern before sending: `05/01/2024` fails for From, while
	 * `2024-1-5` passes and `2024-13-1` fails for To because month 13 is out of range.
	 * Single-digit month and day are allowed.
	 */
	@Test
	public void aDateNotYearMonthDayIsNamedAndNothingIsSent() throws Exception {
		HistoryActivity a = open(7);
		ListView list = a.findViewById(R.id.listview1);
		((TextView) a.findViewById(R.id.t_from)).setText("05/01/2024");
		a.findViewById(R.id.l_find).performClick();
		assertEquals("Wrong format of date \"From\"", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.t_from)).setText("2024-1-5");
		((TextView) a.findViewById(R.id.t_to)).setText("2024-13-1");
		a.findViewById(R.id.l_find).performClick();
		assertEquals("Wrong format of date \"To\"", ShadowToast.getTextOfLatestToast());
		// The pause and the empty wait let any request that was wrongly sent finish, so the toast
		// count and null adapter below prove nothing reached the list.
		Thread.sleep(300);
		TestSupport.waitOnMain(() -> true);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(list.getAdapter());
		// A day the month lacks passes the pattern; the server's refusal is shown.
		((TextView) a.findViewById(R.id.t_to)).setText("2024-2-31");
		a.findViewById(R.id.l_find).performClick();
		TestSupport.waitOnMain(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("Wrong date to_date: use yyyy-M-d", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void disputeSendsTheRechargeAndReloadsTheSameDatesWithoutItsButton() throws Exception {
		// Entry 7 is the recharge history, whose cards carry the dispute button.
		HistoryActivity a = open(7);
		pick(a, R.id.l_df, -1);
		ListView list = search(a);
		String orderId = (String) server.recharges.get(0).get("order_id");
		// The old adapter is kept so the wait below can tell that the list was reloaded after the
		// dispute, not just left as it was.
		Object before = list.getAdapter();
		list.getChildAt(0).findViewById(R.id.dispute).performClick();
		// After the dispute the screen queries again with the same dates, and the one row comes
		// back with its dispute state changed.
		TestSupport.waitOnMain(() -> list.getAdapter() != before && list.getChildCount() == 1);
		assertEquals("Dispute raised for order " + orderId, ShadowToast.getTextOfLatestToast());
		assertEquals("Yes", server.recharges.get(0).get("is_dispute"));
		assertEquals(orderId, ((TextView) list.getChildAt(0).findViewById(R.id.t_order_id)).getText().toString());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.dispute).getVisibility());
	}

	@Test
	public void shareWritesTheReceiptThroughTheFileProviderAndOpensTheChooser() throws Exception {
		// Marks external storage as mounted and adds the temporary folder as an external
		// directory, so the app can write the receipt file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File d = ShadowEnvironment.addExternalDir(tmp.getRoot().getAbsolutePath());
		ShadowEnvironment.setExternalStorageState(d, Environment.MEDIA_MOUNTED);
		// Entry 6 is the PAN history; its default dates of today include the setup application.
		HistoryActivity a = open(6);
		View card = search(a).getChildAt(0);
		card.findViewById(R.id.i_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.syveza.apps.fileprovider/receipts/receipt.png", uri.toString());
		// The receipt is stored under the first external media directory at `img/receipts`, which
		// the file provider URI above maps to as `receipts/receipt.png`.
		byte[] png = Files.readAllBytes(new File(a.getExternalMediaDirs()[0], "img/receipts/receipt.png").toPath());
		Bitmap receipt = BitmapFactory.decodeByteArray(png, 0, png.length);
		// A matching width shows the PNG was drawn from the card's `l_receipt` view at its
		// laid-out size.
		assertEquals(card.findViewById(R.id.l_receipt).getWidth(), receipt.getWidth());
	}

	@Test
	public void aRecycledPanCardShowsOnlyWhatItsNewRecordHas() throws Exception {
		// The first card is kept so it can be passed back in as the recycled view once the record
		// has changed.
		HistoryActivity a = open(6);
		View card = search(a).getChildAt(0);
		// Removing fields from the server's row means the next search returns a record without an
		// email or an acknowledgement number.
		server.panApplications.get(0).row.remove("email_id");
		server.panApplications.get(0).row.remove("ack_no");
		ListView list = search(a);
		// Passing the old card as the convert view makes the adapter reuse it. Views filled for
		// the earlier record must be hidden again, not left showing stale values.
		list.getAdapter().getView(0, card, list);
		assertEquals(View.GONE, card.findViewById(R.id.l_email).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.l_ackno).getVisibility());
		// Without those fields the head falls back to the `hist_pan_card_title` string instead of
		// the application type shown in the first test.
		assertEquals(a.getString(R.string.hist_pan_card_title), ((TextView) card.findViewById(R.id.textview38)).getText().toString());
	}

	/** Opens home's entry, builds the history it starts, and grants the storage permissions it asks for. */
	private HistoryActivity open(int entry) throws Exception {
		// A fresh home screen for every call, so `getNextStartedActivity` returns the intent of
		// this click only.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ListView) home.findViewById(R.id.listview1)).performItemClick(null, entry, entry);
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		// Answers with two grants, which assumes the screen asks for exactly two permissions.
		// Until the answer arrives the From field stays empty.
		if (r != null) { // asked once; nothing is set up until the answer
			assertEquals("", text(a, R.id.t_from));
			shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
			a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
					new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		}
		return a;
	}

	/** Opens the date picker behind the field and sets the date days from today. */
	private static void pick(HistoryActivity a, int field, int days) throws Exception {
		// Clicking the date layout opens a `DatePickerDialog`, read back as the latest dialog.
		a.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// `Calendar.MONTH` is zero-based, the same as `updateDate` expects, so it passes through
		// unchanged.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button updates the field on the main looper, so the field is read only
		// after the dialog has closed.
		TestSupport.waitOnMain(() -> !dialog.isShowing());
		// The From layout `l_df` fills `t_from`; any other field is taken to be `l_dt` and fills
		// `t_to`.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), text(a, field == R.id.l_df ? R.id.t_from : R.id.t_to));
	}

	/** Clicks search and waits until the reply has replaced the list and it is laid out. */
	private static ListView search(HistoryActivity a) throws Exception {
		ListView list = a.findViewById(R.id.listview1);
		Object before = list.getAdapter();
		a.findViewById(R.id.l_find).performClick();
		// The reply always installs a new adapter, even when it is empty, so waiting for a
		// different adapter also covers the zero-row case. The equal counts ensure every row has
		// been laid out.
		TestSupport.waitOnMain(() -> list.getAdapter() != before && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	private static String text(HistoryActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Throws `ClassCastException` if the mark's background is not a plain colour.
	 */
	private static int mark(View card) {
		return ((ColorDrawable) card.findViewById(R.id.l_mark).getBackground()).getColor();
	}

	/**
	 * Posts raw bytes to a server endpoint outside the app, so setup does not depend on any
	 * screen.
	 */
	private static void post(String endpoint, String type, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.serverUrl() + endpoint).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		// Reading the whole reply completes the exchange. `getInputStream` throws `IOException` on
		// an error status, which fails setup.
		try (InputStream in = c.getInputStream()) {
			in.readAllBytes();
		} finally {
			c.disconnect();
		}
	}
}
