/*
 * Robolectric tests that walk the DTH flow screen by screen. The home list opens dth_mod; pick
 * taps an operator and builds the dth_mod2 it starts from that intent. The tests then drive input,
 * the info and plans buttons and a confirmed recharge. Asynchronous replies are awaited with
 * TestSupport.waitOnMain. Results are checked on the views, on the toasts and dialogs recorded by
 * Robolectric's shadows, and on the records of the shared test server. The last test stops that
 * server and replaces it.
 */
package com.syveza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.syveza.apps.MobileRechargeTest.alertOf;
import static com.syveza.apps.MobileRechargeTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: DTH recharge from home: operator picker, operator list, info, plans, confirmed recharge and receipt. */
@RunWith(RobolectricTestRunner.class)
public class DthRechargeTest extends TestSupport {
	/** Taps an operator on the picker and opens the recharge screen it starts. */
	private static ActivityController<dth_mod2> pick(dth_mod picker, int row) {
		// The picker must finish after starting dth_mod2, so the back stack skips it.
		picker.findViewById(row).performClick();
		assertTrue(picker.isFinishing());
		// The started intent carries the operator's logo bytes; setup() runs the new activity
		// through onCreate, onStart and onResume.
		return Robolectric.buildActivity(dth_mod2.class, shadowOf(picker).getNextStartedActivity()).setup();
	}

	/** Recharge, then OK on the confirmation: returns the answer's alert message. */
	private static String recharge(dth_mod2 d) throws Exception {
		d.findViewById(R.id.bt_recharge).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the text makes sure the latest dialog is the confirmation and not an earlier
		// alert.
		assertEquals("Do u really want to continue?", shadowOf(confirm).getMessage().toString());
		return alertOf(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** The text of a view in the info/receipt row on screen ("" while there is none). */
	private static String row(dth_mod2 d, int id) {
		ListView list = d.findViewById(R.id.dth_list);
		// Reads only the first child, since the info and receipt lists hold a single row in these
		// tests.
		return list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	/** Whether a dialog (the wait dialog, once the answer's alert is closed) is still showing. */
	private static boolean waitDialogShowing() {
		// Counts any dialog still showing, so the caller must have closed every other dialog
		// first.
		return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
	}

	@Test
	public void homeOpensPickerWhichOpensRechargeWithOperatorLogoAndList() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Position 1 of the home list maps to "dth_mod" in HomeActivity.pages.
		home.<AdapterView<?>>findViewById(R.id.listview1).performItemClick(null, 1, 1);
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(dth_mod.class.getName(), in.getComponent().getClassName());
		dth_mod2 d = pick(Robolectric.buildActivity(dth_mod.class, in).setup().get(), R.id.l_tatasky).get();
		assertEquals("Tata Sky", d.<TextView>findViewById(R.id.tv_operatorauto_dth).getText().toString());
		// The picker's bytes decode to a real bitmap, which shows the PNG arrived intact.
		assertNotNull(((BitmapDrawable) d.<ImageView>findViewById(R.id.dth_img).getDrawable()).getBitmap());
		AutoCompleteTextView ops = d.findViewById(R.id.tv_operatorauto_dth);
		// The operator list comes from a server reply, so the adapter is awaited before its five
		// entries are counted.
		TestSupport.waitOnMain(() -> ops.getAdapter() != null);
		assertEquals(5, ops.getAdapter().getCount());
		// The dropdown starts a new picker rather than returning to one, since the first picker
		// has finished.
		d.findViewById(R.id.dropdown).performClick();
		assertEquals(dth_mod.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoPlansConfirmedRechargeAndReceipt() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		ActivityController<dth_mod2> c = pick(Robolectric.buildActivity(dth_mod.class).setup().get(), R.id.l_tatasky);
		dth_mod2 d = c.get();
		// A three-digit number is turned away with a toast, before any confirmation dialog
		// appears.
		type(d, R.id.et_number, "123");
		d.findViewById(R.id.bt_recharge).performClick();
		assertTrue(ShadowToast.showedToast("Enter a Valid Customer number"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		type(d, R.id.et_number, "3001234567");
		// A blank amount, then a blank operator, is named and nothing is asked or sent.
		d.findViewById(R.id.bt_recharge).performClick();
		assertTrue(ShadowToast.showedToast("Enter valid amount"));
		type(d, R.id.et_amount, "175");
		d.<TextView>findViewById(R.id.tv_operatorauto_dth).setText("");
		d.findViewById(R.id.bt_recharge).performClick();
		assertTrue(ShadowToast.showedToast("Select Operator"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		d.<TextView>findViewById(R.id.tv_operatorauto_dth).setText("Tata Sky");
		// Info on a number with no history reports "Nothing found", yet the info card is still
		// shown and the wait dialog is closed.
		d.findViewById(R.id.info).performClick();
		TestSupport.waitOnMain(() -> ShadowToast.showedToast("Nothing found"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.mcardView).getVisibility());
		assertFalse(waitDialogShowing());

		d.findViewById(R.id.plansBtn).performClick();
		Intent in = shadowOf(d).getNextStartedActivity();
		// The plans screen receives the short code "TS" for Tata Sky, not the display name.
		assertEquals("3001234567 TS", in.getStringExtra("number") + " " + in.getStringExtra("opName"));
		Dthplans plans = Robolectric.buildActivity(Dthplans.class, in).setup().get();
		ListView list = plans.findViewById(R.id.listview1);
		// Waits for two plan rows, since they arrive with the asynchronous reply.
		TestSupport.waitOnMain(() -> list.getChildCount() == 2);
		assertEquals("175", ((TextView) list.getChildAt(0).findViewById(R.id.un_amt)).getText().toString());
		list.getChildAt(0).performClick();
		assertTrue(plans.isFinishing());
		// Pausing and resuming dth_mod2 stands for the return from the plans screen, which is when
		// it reads the stored amount.
		c.pause().resume();
		assertEquals("175", d.<EditText>findViewById(R.id.et_amount).getText().toString());

		type(d, R.id.et_pin, "1234");
		d.findViewById(R.id.bt_recharge).performClick();
		// Cancelling the confirmation sends nothing, so the server has no recharge recorded
		// afterwards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitOnMain(() -> !waitDialogShowing());
		assertTrue(server.recharges.isEmpty());
		// Only the confirmed attempt reaches the server, and the answer shows the amount with two
		// decimals.
		assertEquals("Recharge of Rs 175.00 to 3001234567 successful", recharge(d));
		// Tata Sky goes out as operator id "10"; the next test checks the other four ids.
		assertEquals("10", server.recharges.get(0).get("operator_id"));
		assertEquals(325.0, server.users.get("retailer1").balance, 0.001);
		// The receipt row fills in after the reply and shows the order id the server recorded.
		TestSupport.waitOnMain(() -> server.recharges.get(0).get("order_id").equals(row(d, R.id.t_order_id)));
		assertEquals("Transaction Invoice", row(d, R.id.textview38));
		assertFalse(waitDialogShowing());

		d.findViewById(R.id.info).performClick();
		// A second info call after the recharge now finds the plan just paid for.
		TestSupport.waitOnMain(() -> "Hindi Basic".equals(row(d, R.id.t_plan_name)));
		assertEquals("Tata Sky 175.00", row(d, R.id.t_operator) + " " + row(d, R.id.t_month_rch));
	}

	@Test
	public void eachOperatorIsSentWithItsIdForRechargeAndInfo() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		// Tata Sky is left out here because the previous test covers it.
		int[] rows = {R.id.l_airtel, R.id.l_dishtv, R.id.l_sundirect, R.id.l_videocon};
		String[] ids = {"7", "8", "9", "11"}, names = {"Airtel Dth", "Dish TV", "Sun Direct", "Videocon"};
		for (int i = 0; i < rows.length; i++) {
			dth_mod2 d = pick(Robolectric.buildActivity(dth_mod.class).setup().get(), rows[i]).get();
			type(d, R.id.et_number, "40000" + i);
			type(d, R.id.et_amount, "10");
			type(d, R.id.et_pin, "1234");
			assertTrue(recharge(d).endsWith("successful"));
			assertEquals(ids[i], server.recharges.get(0).get("operator_id"));
			d.findViewById(R.id.info).performClick();
			String name = names[i];
			TestSupport.waitOnMain(() -> name.equals(row(d, R.id.t_operator)));
		}
	}

	@Test
	public void refusalAndLostServerBothCloseTheWaitDialog() throws Exception {
		TestSupport.signIn("retailer2", "pass456");
		dth_mod2 d = pick(Robolectric.buildActivity(dth_mod.class).setup().get(), R.id.l_dishtv).get();
		// This account's recharge screen hides the PIN field, so no PIN is typed.
		assertEquals(View.GONE, d.findViewById(R.id.et_pin).getVisibility());
		type(d, R.id.et_number, "5550001");
		type(d, R.id.et_amount, "60");
		// 60 is more than the Rs 50.00 in the wallet, and the refusal still closes the wait
		// dialog.
		assertEquals("Insufficient balance: your wallet has Rs 50.00", recharge(d));
		assertFalse(waitDialogShowing());
		type(d, R.id.et_amount, "20");
		// 20 fits within the 50, so the same screen then succeeds.
		assertEquals("Recharge of Rs 20.00 to 5550001 successful", recharge(d));

		server.stop();
		// Counting first lets the check below see how many dialogs the failed attempt adds.
		int shown = ShadowDialog.getShownDialogs().size();
		d.findViewById(R.id.bt_recharge).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Two more dialogs were shown after the click, the confirmation among them, and none is
		// still up once the failed call has been reported.
		TestSupport.waitOnMain(() -> ShadowDialog.getShownDialogs().size() == shown + 2 && !waitDialogShowing());
		// A fresh server replaces the stopped one, so tests that run afterwards have a server to
		// reach.
		server = TestSupport.startServer();
	}
}
