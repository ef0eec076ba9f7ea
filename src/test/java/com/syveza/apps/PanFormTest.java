/*
 * Drives the paperless PAN form and the minor PAN form end to end under Robolectric. Home list
 * entries 2 and 3 open Offlinepan and OfflinePanMinor. Fields are typed, dropdowns and the date
 * picker are used as a user would, and document slots are filled through the chooser dialog, with
 * the Gallery provider and registered input streams standing in for the picked files. Submission
 * passes a confirmation dialog, then an upload to the test server, whose recorded applications,
 * fields and file parts are checked. setUp must run first (sign-in, Gallery authority), gallery
 * must register a uri before the form reads it, and answerReloadsEmpty only follows a confirmed
 * submit.
 */
package com.syveza.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import portal.PortalServer;

/** Issue 11: the paperless PAN form and the minor PAN form, opened from home, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PanFormTest extends TestSupport {
	/** A gallery's provider: content://pan.gallery/NAME is named NAME (its bytes are registered by pick). */
	public static class Gallery extends ContentProvider {
		/**
		 * The provider answers only the name query: the other operations return null or 0 and
		 * change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
			c.addRow(new Object[]{uri.getLastPathSegment()});
			return c;
		}
		/**
		 * No MIME type is reported for any uri, so the resolver cannot tell the form a file's
		 * type.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// Every form test runs signed in as retailer1; answerReloadsEmpty later finds that
		// username on the stored row.
		TestSupport.signIn("retailer1", "pass123");
		// Registers Gallery under the authority that the uris built by gallery use, so name
		// queries on them reach query above.
		Robolectric.setupContentProvider(Gallery.class, "pan.gallery");
	}

	/**
	 * Position 2 opens the paperless form and 3 the minor form, as the title checks in the tests
	 * confirm. The click passes a null view and uses the position as the id.
	 */
	private static Activity open(int entry) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.listview1);
		list.performItemClick(null, entry, entry);
		Intent next = shadowOf(home).getNextStartedActivity();
		return build(next);
	}

	/** Starts the activity an intent names, as Android would. */
	private static Activity build(Intent intent) {
		// Starting the class through its own intent hands the intent's extras to the new activity;
		// a class name that cannot be found fails the test as an assertion.
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Grants the camera together with both storage permissions; the permission test grants only
	 * storage, so that the camera prompt appears.
	 */
	private static void grantCamera() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Opens the list of a dropdown and picks the entry with this text. */
	private static void choose(Activity a, int id, String value) {
		// The adapter is read before the dropdown opens, and the same adapter is searched by item
		// equality below.
		AutoCompleteTextView v = a.findViewById(id);
		ListAdapter ad = v.getAdapter();
		// Opening the list and idling lets the dropdown settle before a row is selected.
		v.showDropDown();
		shadowOf(a.getMainLooper()).idle();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i).equals(value)) {
				// Selecting the row and completing it acts like a tap: the item-click listener
				// runs, which is what sets codes such as the state number and not just the text.
				v.setListSelection(i);
				v.performCompletion();
				shadowOf(a.getMainLooper()).idle();
				assertEquals(value, v.getText().toString());
				return;
			}
		}
		// The failure names the view by its resource entry, for example auto_complete_state, to
		// show which list lacked the value.
		throw new AssertionError(value + " not listed in " + a.getResources().getResourceEntryName(id));
	}

	private static String[] items(AlertDialog d) {
		// The shadow yields CharSequence items, which are turned into Strings so the option arrays
		// can be compared with assertArrayEquals.
		return Arrays.stream(shadowOf(d).getItems()).map(String::valueOf).toArray(String[]::new);
	}

	/** Taps a document slot, takes "Choose from Gallery" or "Upload PDF" and hands back the gallery's uri; returns the chooser's options. */
	private static String[] pick(Activity a, int slot, int option, String name) {
		// Chooser options by index: 0 is "Take Photo", 1 is "Choose from Gallery", 2 is "Upload
		// PDF" where a slot offers it. The options are read before the click so callers can check
		// which slots allow PDFs.
		a.findViewById(slot).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		String[] options = items(chooser);
		shadowOf(chooser).clickOnItem(option);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		// The gallery option must start ACTION_PICK; any other option passed here, in practice the
		// PDF one, must start ACTION_GET_CONTENT.
		assertEquals(option == 1 ? Intent.ACTION_PICK : Intent.ACTION_GET_CONTENT, started.getAction());
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(gallery(a, name)));
		return options;
	}

	/** The uri a gallery hands over for the file NAME holding "bytes of NAME". */
	private static Uri gallery(Activity a, String name) {
		Uri uri = Uri.parse("content://pan.gallery/" + name);
		// Only uris passed through here can be opened for reading. A gallery uri that never came
		// through this method still has a name from Gallery, but no stream, which is how the
		// unreadable-file case is made.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(("bytes of " + name).getBytes(StandardCharsets.UTF_8)));
		return uri;
	}

	private static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	/** Everything the two forms share, typed and picked as a user would; the date from the picker. */
	private static void fillCommon(Activity a, String state, String district) {
		// The title dropdown's "SMT" is later sent as the code "2", not as its label.
		choose(a, R.id.auto_complete_select, "SMT");
		type(a, R.id.e_name, "Asha");
		type(a, R.id.e_last, "Verma");
		type(a, R.id.e_nameoncard, "ASHA VERMA");
		a.findViewById(R.id.e_dob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so (2012, 2, 5) is 5 March 2012, and the field then reads
		// "05/03/2012" as dd/MM/yyyy.
		picker.updateDate(2012, 2, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		choose(a, R.id.auto_complete_gender, "Female");
		type(a, R.id.e_flast, "Verma");
		type(a, R.id.e_uid, "123412341234");
		type(a, R.id.e_nameaadhar, "Asha Verma");
		type(a, R.id.e_mobileno, "9876543210");
		type(a, R.id.e_email, "asha@example.com");
		type(a, R.id.address1, "12");
		type(a, R.id.address2, "Rose Villa");
		type(a, R.id.address3, "MG Road");
		type(a, R.id.address4, "Karol Bagh");
		// The state is chosen before the district, and both go through the dropdown listeners; the
		// state's code is what the server receives, for example "9" for DELHI.
		choose(a, R.id.auto_complete_state, state);
		choose(a, R.id.auto_complete_district, district);
		type(a, R.id.pincode, "110005");
	}

	private static void submitAndConfirm(Activity a, boolean ok) {
		// Tapping submit must only ask for confirmation; the message is checked before either
		// button is pressed.
		a.findViewById(R.id.submitBtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to submit the form?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the button's handler, which for OK starts the upload and for Cancel must do
		// nothing.
		shadowOf(a.getMainLooper()).idle();
	}

	/** Waits for the server's answer; on "Success" taps OK and checks the form reopens empty with its temp files gone. */
	private void answerReloadsEmpty(Activity a, Class<?> form) throws Exception {
		// Waits for the latest dialog's title to become "Success", which only happens after the
		// server has answered.
		TestSupport.waitOnMain(() -> "Success".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(answer).getMessage().toString().startsWith("PAN application of Asha Verma submitted."));
		// By the time the answer is shown, no temp_ files are left in the cache directory, so the
		// copies made for the upload are deleted first.
		assertEquals(List.of(), Arrays.stream(a.getCacheDir().list()).filter(n -> n.startsWith("temp_")).toList());
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		// OK finishes this form and restarts the same form class; the new instance starts with
		// empty fields and the no-file label.
		assertTrue(a.isFinishing());
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(form.getName(), again.getComponent().getClassName());
		Activity fresh = build(again);
		assertEquals("", text(fresh, R.id.e_last));
		assertEquals(a.getString(R.string.pan_no_file), text(fresh, R.id.photoMesg));
		// The server's first recorded application carries the signed-in username and the full name
		// built from the first and last names.
		Map<String, Object> row = server.panApplications.get(0).row;
		assertEquals("retailer1", row.get("username"));
		assertEquals("Asha Verma", row.get("fullname"));
	}

	@Test
	public void panFormUploadsEveryFieldAndFileOnlyAfterOk() throws Exception {
		grantCamera();
		Activity a = open(2);
		assertEquals("Paperless PAN Form", a.getTitle().toString());
		fillCommon(a, "DELHI", "NEW DELHI");
		assertEquals("05/03/2012", text(a, R.id.e_dob));
		assertArrayEquals(new String[]{"Take Photo", "Choose from Gallery"}, pick(a, R.id.choosePhoto, 1, "face.jpg"));
		assertArrayEquals(new String[]{"Take Photo", "Choose from Gallery"}, pick(a, R.id.chooseSign, 1, "sign.png"));
		assertArrayEquals(new String[]{"Take Photo", "Choose from Gallery", "Upload PDF"}, pick(a, R.id.chooseAddharFront, 2, "front.pdf"));
		pick(a, R.id.chooseAddharBack, 1, "back.jpg");
		assertEquals("face.jpg", text(a, R.id.photoMesg));
		assertEquals("sign.png", text(a, R.id.signMesg));
		assertEquals("front.pdf", text(a, R.id.aadharFrontMesg));
		assertEquals("back.jpg", text(a, R.id.aadharBackMesg));

		// Cancel first: after a short wait and an idle, no file parts may have reached the server.
		submitAndConfirm(a, false);
		Thread.sleep(300);
		shadowOf(a.getMainLooper()).idle();
		assertEquals(List.of(), server.lastUploadFileParts);

		submitAndConfirm(a, true);
		answerReloadsEmpty(a, Offlinepan.class);
		PortalServer.PanApplication app = server.panApplications.get(0);
		assertEquals(1, server.panApplications.size());
		// The file parts are compared in order: photo, sign, Aadhaar front and back, each under
		// the part name the server expects.
		assertEquals(List.of("photo", "sign", "addhar_front", "addhar_back"), List.copyOf(app.files.keySet()));
		assertEquals("bytes of face.jpg", new String(app.files.get("photo").data, StandardCharsets.UTF_8));
		// The slot filled through "Upload PDF" is sent as application/pdf.
		assertEquals("application/pdf", app.files.get("addhar_front").contentType);
		Map<String, String> f = app.fields;
		// The title goes as its code, DELHI as state "9", and the district as its text. The type
		// "Normal" marks the adult form, and the untyped middle name is still sent, as an empty
		// string.
		assertEquals("2", f.get("title"));
		assertEquals("05/03/2012", f.get("dob"));
		assertEquals("Female", f.get("gender"));
		assertEquals("9", f.get("state"));
		assertEquals("NEW DELHI", f.get("district"));
		assertEquals("Normal", f.get("type"));
		assertEquals("", f.get("middle_name"));
	}

	@Test
	public void minorFormSendsGuardianDocsCategoryAndRepresentative() throws Exception {
		grantCamera();
		// The minor form has no Aadhaar back slot but two guardian document slots, and a
		// representative block with its own name, address, state and pin code.
		Activity a = open(3);
		assertEquals("Paperless Minor PAN", a.getTitle().toString());
		fillCommon(a, "OTHER", "OTHER");
		choose(a, R.id.auto_complete_rselect, "SHRI");
		type(a, R.id.re_name, "Ravi");
		type(a, R.id.re_last, "Verma");
		type(a, R.id.raddress1, "12");
		type(a, R.id.re_district, "NEW DELHI");
		choose(a, R.id.auto_complete_rstate, "DELHI");
		type(a, R.id.rpincode, "110005");
		pick(a, R.id.choosePhoto, 1, "face.jpg");
		pick(a, R.id.chooseSign, 1, "sign.png");
		pick(a, R.id.chooseAddharFront, 1, "front.jpg");
		// The first guardian slot offers PDF as well; it is filled through option 2 and must go up
		// as other_docs.
		assertArrayEquals(new String[]{"Take Photo", "Choose from Gallery", "Upload PDF"}, pick(a, R.id.guardianDoc, 2, "guardian.pdf"));
		pick(a, R.id.guardianDoc2, 1, "birth.jpg");
		assertEquals("guardian.pdf", text(a, R.id.guardianDocMesg));
		assertEquals("birth.jpg", text(a, R.id.guardianDocMesg2));

		submitAndConfirm(a, true);
		answerReloadsEmpty(a, OfflinePanMinor.class);
		PortalServer.PanApplication app = server.panApplications.get(0);
		assertEquals(List.of("photo", "sign", "addhar_front", "other_docs", "other_docs2"), List.copyOf(app.files.keySet()));
		assertEquals("bytes of guardian.pdf", new String(app.files.get("other_docs").data, StandardCharsets.UTF_8));
		Map<String, String> f = app.fields;
		assertEquals("Minor", f.get("type"));
		// State OTHER is sent as "99" while the representative's DELHI is "9", so each state
		// dropdown maps to codes on its own. The type is "Minor".
		assertEquals("99", f.get("state"));
		assertEquals("OTHER", f.get("district"));
		assertEquals("Ravi", f.get("r_first_name"));
		assertEquals("9", f.get("r_state"));
		assertEquals("110005", f.get("r_pin_code"));
	}

	@Test
	public void missingFieldOrRefusedPdfSendsNothing() throws Exception {
		grantCamera();
		Activity a = open(2);
		// Submitting an empty form is refused with the fill-all-fields message before any
		// confirmation is asked.
		a.findViewById(R.id.submitBtn).performClick();
		assertEquals("Please fill all the fields", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		fillCommon(a, "DELHI", "NEW DELHI");
		pick(a, R.id.chooseSign, 1, "sign.png");
		pick(a, R.id.chooseAddharFront, 1, "front.jpg");
		// A PDF offered through the gallery option for the photo slot is refused, and the slot
		// keeps its no-file label, so the photo is still missing when submitting again.
		pick(a, R.id.choosePhoto, 1, "face.pdf");
		assertEquals("Only image files are allowed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(a.getString(R.string.pan_no_file), text(a, R.id.photoMesg));
		a.findViewById(R.id.submitBtn).performClick();
		assertEquals("Please fill all the fields", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Waits so that a stray upload would have reached the server before it is checked for
		// nothing sent.
		Thread.sleep(300);
		assertEquals(List.of(), server.lastUploadFileParts);
		assertTrue(server.panApplications.isEmpty());
	}

	@Test
	public void withoutCameraPermissionItIsAskedAndTheTappedSlotIsFilled() throws Exception {
		// Storage is granted but the camera is not, so tapping a slot must ask for the camera
		// first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		for (int entry = 2; entry <= 3; entry++) {
			Activity a = open(entry);
			a.findViewById(R.id.choosePhoto).performClick();
			// Robolectric records the permission prompt as an activity started for result with
			// ACTION_REQUEST_PERMISSIONS.
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
			ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
			assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
			grantCamera();
			// Delivering the granted result must reopen the chooser for the slot tapped before the
			// prompt; this is checked when the photo label is filled.
			a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
			AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
			assertArrayEquals(new String[]{"Take Photo", "Choose from Gallery"}, items(chooser));
			shadowOf(chooser).clickOnItem(1);
			Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(gallery(a, "face.jpg")));
			assertEquals("face.jpg", text(a, R.id.photoMesg));
			// The camera is denied again so the next form in the loop starts from the same state.
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		}
	}

	@Test
	public void uttarakhandAndItsDistrictsCanBePicked() {
		Offlinepan a = (Offlinepan) open(2);
		choose(a, R.id.auto_complete_state, "UTTARAKHAND");
		choose(a, R.id.auto_complete_district, "DEHRADUN");
		// Picking UTTARAKHAND through its dropdown stores the code "34" in the activity.
		assertEquals("34", a.userState);
	}

	/** A reply that is no JSON, one without a message, and a chosen file that can't be read: no crash, the loader closes. */
	@Test
	public void oddReplyOrUnreadableFileClosesTheLoader() throws Exception {
		grantCamera();
		Activity a = open(2);
		fillCommon(a, "DELHI", "NEW DELHI");
		pick(a, R.id.choosePhoto, 1, "face.jpg");
		pick(a, R.id.chooseSign, 1, "sign.png");
		pick(a, R.id.chooseAddharFront, 1, "front.jpg");
		// The server's reply to panUpload is replaced with non-JSON text; the loader must still
		// close and the toast must explain the reply could not be read.
		server.answers.put("panUpload", "<html>Busy</html>");
		submitAndConfirm(a, true);
		Dialog loader = ShadowDialog.getLatestDialog();
		TestSupport.waitOnMain(() -> !loader.isShowing());
		assertEquals("Could not read the server's reply", ShadowToast.getTextOfLatestToast());

		// A JSON reply with a status but no message still reaches the Success dialog.
		server.answers.put("panUpload", "{\"status\":true}");
		submitAndConfirm(a, true);
		TestSupport.waitOnMain(() -> "Success".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		a.findViewById(R.id.chooseAddharBack).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// This uri was never registered through gallery, so it has a name but cannot be opened,
		// and the form must fail while reading the chosen files.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pan.gallery/gone.jpg")));
		submitAndConfirm(a, true);
		// The loader is already closed and a toast is shown; after the wait the server still holds
		// only the two earlier applications, so the third attempt sent nothing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Could not read the chosen files", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(2, server.panApplications.size());
	}
}
