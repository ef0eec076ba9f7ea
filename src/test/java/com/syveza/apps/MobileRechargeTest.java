/*
 * Exercises the mobile recharge screen opened from the first home entry. `open` waits until the
 * operator dropdown holds its four operators. Tests then fill fields and read each result through
 * `alertOf`, which skips message-less wait dialogs and confirms the alert. Typing a number asks
 * the server for its operator and circle. `plan` screens list plans by tab and return a chosen
 * amount, and recharges are checked against the records and balances the server keeps. A
 * `Contacts` provider answers the contact pick.
 */
package com.syveza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 8: mobile recharge from home, its operator detection, contact pick, plans screen and recharge. */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeTest extends TestSupport {
	/** The phone book as the contacts app would answer the picked row's uri. */
	public static class Contacts extends ContentProvider {
		/**
		 * Always reports success, so Robolectric can register the provider under the contacts
		 * authority.
		 */
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri and selection and returns one row, number first and name second. The
		 * projection must have exactly two columns in that order, or `MatrixCursor` rejects the
		 * row.
		 */
		@Override public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"+91 98100-12345", "Ravi"});
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private ActivityController<MobileRecharge> open() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.<AdapterView<?>>findViewById(R.id.listview1).performItemClick(null, 0, 0);
		ActivityController<MobileRecharge> c = Robolectric.buildActivity(MobileRecharge.class,
				shadowOf(home).getNextStartedActivity()).setup();
		AutoCompleteTextView op = c.get().findViewById(R.id.tv_operatorauto);
		// The screen fills the operator dropdown asynchronously; four entries means the operator
		// list has arrived.
		TestSupport.waitOnMain(() -> op.getAdapter() != null && op.getAdapter().getCount() == 4);
		return c;
	}

	static void type(Activity a, int id, String text) {
		a.<EditText>findViewById(id).setText(text);
	}

	/** Clicks v, reads the message of the next alert with one (a wait dialog has none) and presses its OK. */
	static String alertOf(View v) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		v.performClick();
		// The wait also requires a non-empty message, because a wait dialog can appear first and
		// has none.
		TestSupport.waitOnMain(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(d).getMessage().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitOnMain(() -> !d.isShowing());
		return message;
	}

	@Test
	public void eachMissingFieldAlertsThenDropdownOperatorIsSentWithPin() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		MobileRecharge a = open().get();
		View recharge = a.findViewById(R.id.bt_recharge);
		// Missing fields are reported one at a time in order: amount, then operator, then mobile
		// number.
		assertEquals("Enter amount", alertOf(recharge));
		type(a, R.id.et_amount, "20");
		assertEquals("Select operator", alertOf(recharge));
		// The user types "Bs" and takes the one suggestion left, Bsnl.
		AutoCompleteTextView op = a.findViewById(R.id.tv_operatorauto);
		op.requestFocus();
		op.setText("Bs");
		// Filtering is done once the list holds the one match; the field's arrow opens it.
		TestSupport.waitOnMain(() -> op.getAdapter().getCount() == 1);
		((View) op.getParent().getParent()).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
		// The completion below works only once the dropdown popup is open.
		TestSupport.waitOnMain(op::isPopupShowing);
		op.setListSelection(0);
		op.performCompletion();
		assertEquals("Bsnl", op.getText().toString());
		assertEquals("Enter mobile number", alertOf(recharge));
		// None of the refused attempts reached the server as a recharge.
		assertTrue(server.recharges.isEmpty());
		// Without a circle the plans screen shows the server's refusal.
		a.findViewById(R.id.plan_btn).performClick();
		// The plans screen is built from the intent started for a result, so it gets the same
		// extras, here without a circle.
		Robolectric.buildActivity(plan.class, shadowOf(a).getNextStartedActivityForResult().intent).setup();
		TestSupport.waitOnMain(() -> ShadowToast.showedToast("Select a valid circle"));

		type(a, R.id.et_number, "9000000001");
		// Typing a number triggers a lookup; this one is unknown, so the server's message appears
		// as a toast.
		TestSupport.waitOnMain(() -> ShadowToast.showedToast("Operator not found for 9000000001"));
		type(a, R.id.et_pin, "0000");
		assertEquals("Wrong transaction PIN", alertOf(recharge));
		type(a, R.id.et_pin, "1234");
		assertEquals("Recharge of Rs 20.00 to 9000000001 successful", alertOf(recharge));
		assertEquals("Bsnl", server.recharges.get(0).get("operator"));
		// The balance ends at 480 after the Rs 20 recharge.
		assertEquals(480.0, server.users.get("retailer1").balance, 0.001);
	}

	@Test
	public void contactDetectsOperatorAndPlansTabsReturnAnAmount() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		// Registers `Contacts` under the contacts authority, so the picked data URI is answered by
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityController<MobileRecharge> c = open();
		MobileRecharge a = c.get();
		a.findViewById(R.id.plan_btn).performClick();
		assertTrue(ShadowToast.showedToast("Please select operator"));
		// With no operator chosen, the plans button only toasts and starts nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.contact).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
		// The picked number loses its country code, spaces and dash before it reaches the field.
		assertEquals("9810012345", a.<EditText>findViewById(R.id.et_number).getText().toString());
		AutoCompleteTextView op = a.findViewById(R.id.tv_operatorauto), circle = a.findViewById(R.id.tv_circleauto);
		TestSupport.waitOnMain(() -> "Delhi NCR".equals(circle.getText().toString()));
		assertEquals("Airtel", op.getText().toString());
		// Once an operator and circle are detected, both dropdowns stop taking focus, so the user
		// cannot edit them.
		assertFalse(op.isFocusable() || circle.isFocusable());

		a.findViewById(R.id.plan_btn).performClick();
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		// The operator is sent as its id `1`, not its name.
		assertEquals("9810012345 1 Delhi NCR", in.getStringExtra("number") + " " + in.getStringExtra("operator") + " " + in.getStringExtra("circle"));
		plan p = Robolectric.buildActivity(plan.class, in).setup().get();
		TabLayout tabs = p.findViewById(R.id.tablayout1);
		String[] expected = {"[19.00, 98]", "[10, 100]", "[299, 155]", "[133]"};
		// A one-slot array lets the lambda below store the grid it found, since a captured local
		// must be effectively final.
		AdapterView<?>[] grid = new AdapterView<?>[1];
		// Walks the tabs from last to first so the loop ends on tab 0, whose first plan is used
		// below.
		for (int t = 3; t >= 0; t--) {
			tabs.getTabAt(t).select();
			// The selected tab's grid: only the pager's current fragment is resumed.
			TestSupport.waitOnMain(() -> {
				grid[0] = p.getSupportFragmentManager().getFragments().stream().filter(f -> f.isResumed())
						.map(f -> (AdapterView<?>) f.getView()).findFirst().orElse(null);
				return grid[0] != null && grid[0].getAdapter() != null && grid[0].getChildCount() > 0;
			});
			List<String> amounts = new ArrayList<>();
			for (int i = 0; i < grid[0].getChildCount(); i++) {
				amounts.add(((TextView) grid[0].getChildAt(i).findViewById(R.id.un_amt)).getText().toString());
			}
			assertEquals(expected[t], amounts.toString());
		}
		// The info icon shows the plan's description in an alert.
		assertEquals("1 GB data for one day", alertOf(grid[0].getChildAt(0).findViewById(R.id.imageView)));
		// Picking a plan finishes the plans screen with that plan as its result.
		grid[0].getChildAt(0).performClick();
		assertTrue(p.isFinishing());
		// The chosen amount shows up after the recharge screen is paused and resumed, as it would
		// be on return from the plans screen.
		c.pause().resume();
		// The plan's `19.00` shows as `19`.
		assertEquals("19", a.<EditText>findViewById(R.id.et_amount).getText().toString());
		type(a, R.id.et_pin, "1234");
		assertEquals("Recharge of Rs 19.00 to 9810012345 successful", alertOf(a.findViewById(R.id.bt_recharge)));
		// The recharge records the operator id that the detection returned.
		assertEquals("1", server.recharges.get(0).get("operator_id"));
	}

	@Test
	public void pinOffUserHasNoPinFieldAndIsRefusedOverBalance() throws Exception {
		TestSupport.signIn("retailer2", "pass456");
		MobileRecharge a = open().get();
		// With this user's transaction PIN setting off, the screen hides the PIN field and sends
		// no PIN.
		assertEquals(View.GONE, a.findViewById(R.id.et_pin).getVisibility());
		type(a, R.id.et_number, "9820012345");
		TestSupport.waitOnMain(() -> "Mumbai".equals(a.<TextView>findViewById(R.id.tv_circleauto).getText().toString()));
		type(a, R.id.et_amount, "60");
		View recharge = a.findViewById(R.id.bt_recharge);
		// The server refuses any amount above the wallet's Rs 50 and names the balance.
		assertEquals("Insufficient balance: your wallet has Rs 50.00", alertOf(recharge));
		type(a, R.id.et_amount, "30");
		assertEquals("Recharge of Rs 30.00 to 9820012345 successful", alertOf(recharge));
		assertEquals("Vodafone", server.recharges.get(0).get("operator"));
		// 50 less the Rs 30 recharge leaves 20.
		assertEquals(20.0, server.users.get("retailer2").balance, 0.001);
	}

	@Test
	public void aRechargeReplyWithoutStatusIsNamedAsAFailure() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		MobileRecharge a = open().get();
		type(a, R.id.et_number, "9810012345");
		TestSupport.waitOnMain(() -> "Delhi NCR".equals(a.<TextView>findViewById(R.id.tv_circleauto).getText().toString()));
		type(a, R.id.et_amount, "10");
		type(a, R.id.et_pin, "1234");
		// Replaces the server's reply for `getRecharge` with one that has a message but no status,
		// and the screen reports it as a failure.
		server.answers.put("getRecharge", "{\"message\":\"Recharge queued\"}");
		assertEquals("Something went wrong", alertOf(a.findViewById(R.id.bt_recharge)));
	}

	@Test
	public void plansRepliesAfterTheScreenIsLeftAndAPlanWithoutDescription() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), plan.class).putExtra("number", "9000000001").putExtra("operator", "3");
		// Left before its replies (refusals: no circle) come: the stand-in answers under its own
		// lock, so only once the screen is gone.
		synchronized (server) {
			Robolectric.buildActivity(plan.class, in).setup().pause().stop().destroy();
		}
		// The second screen is built with a circle, so its replies succeed.
		plan p = Robolectric.buildActivity(plan.class, in.putExtra("circle", "Delhi NCR")).setup().get();
		// The first fragment is the tab shown on opening, whose grid holds three plans.
		AdapterView<?> grid = (AdapterView<?>) p.getSupportFragmentManager().getFragments().get(0).getView();
		TestSupport.waitOnMain(() -> grid.getChildCount() == 3);
		// No toast means the refusals answering the destroyed screen were not shown.
		assertEquals(0, ShadowToast.shownToastCount());
		// Jio's third data plan has no description: its info icon shows nothing.
		grid.getChildAt(2).findViewById(R.id.imageView).performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
