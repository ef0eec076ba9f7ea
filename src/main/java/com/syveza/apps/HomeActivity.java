/*
 * Lists the entries of R.array.home_entries, maps a tapped row's position to a key in pages, and
 * hands that key to _open. _open starts a dedicated screen for four keys. It sends four history
 * keys to HistoryActivity and any other key to SiteActivity, each with the key as the "page"
 * extra. Logout instead clears the stored token and replaces this screen with the login screen.
 */
package com.syveza.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Home: one entry per screen and web page, and logout.
 */
public class HomeActivity extends AppCompatActivity {
	
	private Toolbar _toolbar;
	private ListView listview1;
	private SharedPreferences sp;
	/**
	 * Replaced on each tap, so extras from an earlier entry never carry over.
	 */
	private Intent intent = new Intent();
	
	/** What each entry of R.array.home_entries opens, in the same order. */
	private final String[] pages = {
		"MobileRecharge", "dth_mod", "Offlinepan", "OfflinePanMinor",
		"walletHistory", "tokensHistory", "newPanList", "rechargeHistory",
		"newpanlist", "userList", "userCreate", "mobileRecharge", "dthRecharge", "addMoney",
		"myAccount", "commission", "raiseQuery", "helpDesk", "ekycpanNsdl", "purchaseTokens",
		"nsdlekycReports", "referEarn", "bbpsPay", "electricityBillPay",
		"logout"
	};
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.home);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = (Toolbar) findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		listview1 = (ListView) findViewById(R.id.listview1);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				// The row position indexes pages directly, so pages must have at least as many
				// entries as home_entries, in the same order. Position 1, for instance, opens the
				// DTH operator picker.
				_open(pages[_param3]);
			}
		});
	}
	
	private void initializeLogic() {
		setTitle("Home");
		listview1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.home_entries)));
	}
	
	public void _open(final String _page) {
		intent = new Intent();
		switch (_page) {
			case "MobileRecharge":
				intent.setClass(getApplicationContext(), MobileRecharge.class);
				break;
			case "dth_mod":
				intent.setClass(getApplicationContext(), dth_mod.class);
				break;
			case "Offlinepan":
				intent.setClass(getApplicationContext(), Offlinepan.class);
				break;
			case "OfflinePanMinor":
				intent.setClass(getApplicationContext(), OfflinePanMinor.class);
				break;
			case "walletHistory":
			case "tokensHistory":
			case "newPanList":
			case "rechargeHistory":
				intent.setClass(getApplicationContext(), HistoryActivity.class);
				// HistoryActivity reads this extra to learn which of the four histories was
				// chosen.
				intent.putExtra("page", _page);
				break;
			case "logout":
				// Only the token is removed; "url" and every other stored value stay for the next
				// sign-in.
				sp.edit().remove("app_token").commit();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				// Returns early because the login screen is already started and this screen
				// finished, so the shared startActivity below is skipped.
				return;
			default:
				// A key that differs from a case label only in letter case, such as
				// "mobileRecharge" against "MobileRecharge", falls through to here, because a
				// switch on strings matches with equals.
				intent.setClass(getApplicationContext(), SiteActivity.class);
				intent.putExtra("page", _page);
				break;
		}
		startActivity(intent);
	}
}
