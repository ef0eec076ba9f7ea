/*
 * Checks the home menu: clicking every entry but the last must start its screen with the expected
 * class and `page` extra while home stays open. Clicking the last entry, Logout, must clear the
 * stored token, start login and finish home. `setUp` signs in first and builds home from an
 * explicit intent, so both tests begin from a logged-in state.
 */
package com.syveza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Home: each entry opens its screen with its extras; logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {
	private HomeActivity home;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.signIn("retailer1", "pass123");
		// Home is built from an explicit intent for its own class, as the launcher path would
		// deliver it.
		home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
		list = home.findViewById(R.id.listview1);
	}

	@Test
	public void eachEntryOpensItsScreenWithItsExtras() {
		List<String> opened = new ArrayList<>();
		// Stops before the last entry, because clicking Logout finishes home and would end the
		// loop's premise.
		for (int i = 0; i < list.getCount() - 1; i++) {
			list.performItemClick(null, i, i);
			Intent next = shadowOf(home).getNextStartedActivity();
			String page = next.getStringExtra("page");
			// Records each entry as label, short class name and page. For example, entry 4 gives
			// `Wallet History>.HistoryActivity:walletHistory`, and entries without a page end at
			// the class name.
			opened.add(list.getItemAtPosition(i) + ">" + next.getComponent().getShortClassName() + (page == null ? "" : ":" + page));
		}
		assertEquals(List.of("Mobile Recharge>.MobileRecharge", "DTH Recharge>.dth_mod", "Paperless PAN>.Offlinepan",
				"Minor PAN>.OfflinePanMinor", "Wallet History>.HistoryActivity:walletHistory",
				"Coupons History>.HistoryActivity:tokensHistory", "PAN History>.HistoryActivity:newPanList",
				"Recharge History>.HistoryActivity:rechargeHistory", "New PAN List>.SiteActivity:newpanlist",
				"User List>.SiteActivity:userList", "User Create>.SiteActivity:userCreate",
				"Mobile Recharge (Web)>.SiteActivity:mobileRecharge", "DTH Recharge (Web)>.SiteActivity:dthRecharge",
				"Add Money>.SiteActivity:addMoney", "My Account>.SiteActivity:myAccount",
				"My Commission>.SiteActivity:commission", "Complaint Raise>.SiteActivity:raiseQuery",
				"Help Desk>.SiteActivity:helpDesk", "e-KYC NSDL PAN Card>.SiteActivity:ekycpanNsdl",
				"Purchase Tokens>.SiteActivity:purchaseTokens", "e-KYC NSDL Reports>.SiteActivity:nsdlekycReports",
				"Refer and Earn>.SiteActivity:referEarn", "Bharat Bill Payments>.SiteActivity:bbpsPay",
				"Electricity Bill Payments>.SiteActivity:electricityBillPay"), opened);
		// No menu entry other than Logout closes home.
		assertFalse(home.isFinishing());
	}

	@Test
	public void logoutRemovesTokenAndOpensLogin() {
		int last = list.getCount() - 1;
		assertEquals("Logout", list.getItemAtPosition(last));
		list.performItemClick(null, last, last);
		// Logout removes the token key outright rather than blanking it.
		assertFalse(home.getSharedPreferences("data", Context.MODE_PRIVATE).contains("app_token"));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Built from the intent logout started: with no token, login must not forward anywhere
		// else and must stay open.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
