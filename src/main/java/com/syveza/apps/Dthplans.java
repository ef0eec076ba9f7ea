/*
 * Fetches plans for a number and operator code passed in the launching intent, shows them as
 * tappable cards, and hands the chosen amount back through shared preferences. onCreate builds the
 * views and the listener, and initializeLogic then posts the request. The listener parses the
 * reply on the UI thread and installs a PlansAdapter. The wait dialog opens before the request is
 * queued and either callback closes it, so adv is set before any reply arrives.
 */
package com.syveza.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DTH plans screen: asks "getDthPlans" for the number and two-letter operator code it was opened
 * with and lists the plans in rchr cells. A tapped plan's "rs" is stored as "amount" in the "data"
 * preferences and the screen finishes, so dth_mod2.onResume fills it in.
 */
public class Dthplans extends AppCompatActivity {
	
	private CoordinatorLayout _coordinator;
	private AppBarLayout _app_bar;
	private Toolbar _toolbar;
	private ListView listview1;
	
	private SharedPreferences sp;
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	private AlertDialog.Builder d_wait;
	private AlertDialog adv;
	/**
	 * Wait dialog side in pixels, recomputed from 100dp each time the dialog opens.
	 */
	private double size = 0;
	private HashMap<String, Object> fields = new HashMap<>();
	private HashMap<String, Object> map = new HashMap<>();
	private ArrayList<HashMap<String, Object>> results = new ArrayList<>();
	private String str = "";
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.dthplans);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = (AppBarLayout) findViewById(R.id._app_bar);
		_coordinator = (CoordinatorLayout) findViewById(R.id._coordinator);
		_toolbar = (Toolbar) findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(_v -> onBackPressed());
		
		listview1 = (ListView) findViewById(R.id.listview1);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		rn = new RequestNetwork(this);
		d_wait = new AlertDialog.Builder(this);
		
		// Both callbacks run on the UI thread because RequestNetwork hands them over with
		// runOnUiThread, so views can be touched directly.
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// Replies with any other tag are ignored here and do not close the wait dialog.
				if ("dthPlans".equals(_tag)) {
					// A body that is not a JSON object, such as an HTML error page, is reported as
					// "Something wrong" without being parsed.
					if (_response.startsWith("{")) {
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
						if ((Boolean) map.get("status")) {
							// The results value was parsed as generic lists and maps. It is
							// written back to JSON and read again under the list-of-maps type the
							// adapter takes.
							str = new Gson().toJson(map.get("results"));
							results = new Gson().fromJson(str, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							listview1.setAdapter(new PlansAdapter(results));
						} else {
							SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
						}
					} else {
						SketchwareUtil.showMessage(getApplicationContext(), "Something wrong");
					}
					// Reached after success, refusal and an unparseable body alike, so the
					// non-cancelable dialog closes on each of these paths.
					_system_wait(false);
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Transport failures and request-building failures arrive here whatever their tag,
				// and they close the dialog too.
				SketchwareUtil.showMessage(getApplicationContext(), _message);
				_system_wait(false);
			}
		};
	}
	
	private void initializeLogic() {
		setTitle("DTH Plans");
		_get_plans(getIntent().getStringExtra("number"), getIntent().getStringExtra("opName"));
	}
	
	public void _get_plans(final String _number, final String _operator) {
		fields = new HashMap<>();
		fields.put("app_token", sp.getString("app_token", ""));
		fields.put("number", _number);
		fields.put("operator", _operator);
		// RequestNetwork holds this same map and turns it into the JSON body only when
		// startRequestNetwork runs, so all three fields are put first.
		rn.setParams(fields, 1);
		// Opened before the call is queued, so adv exists by the time a callback dismisses it.
		_system_wait(true);
		// "getDthPlans" is appended to the stored base with no separator added, so the stored base
		// must end with one.
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("getDthPlans"), "dthPlans", _rn_request_listener);
	}
	
	/**
	 * Shows a non-cancelable loader in a transparent 100dp square window, or dismisses the dialog
	 * last shown. Each true call replaces adv, so calls must pair one to one.
	 */
	public void _system_wait(final boolean _visibility) {
		if (_visibility) {
			View view = getLayoutInflater().inflate(R.layout.loader, null);
			d_wait.setView(view);
			d_wait.setCancelable(false);
			adv = d_wait.create();
			adv.show();
			// On a screen with density 2.0, for example, this gives 200 pixels for both width and
			// height.
			size = SketchwareUtil.getDip(getApplicationContext(), 100);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// Copying the current attributes keeps the dialog's other window settings while only
			// width and height are overridden.
			params.copyFrom(adv.getWindow().getAttributes());
			params.width = (int) size;
			params.height = (int) size;
			adv.getWindow().setAttributes(params);
			adv.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			adv.dismiss();
		}
	}
	
	public void showAlert(String _message, String _title) {
		new AlertDialog.Builder(this).setMessage(_message).setTitle(_title)
				.setPositiveButton("OK", (_dialog, _which) -> _dialog.dismiss())
				.create().show();
	}
	
	/**
	 * One rchr cell per plan: "rs" as the amount, "plan_name" in the validity slot, "desc" below.
	 */
	public class PlansAdapter extends BaseAdapter {
		
		/**
		 * The list is held by reference; the constructor does not copy it.
		 */
		ArrayList<HashMap<String, Object>> _data;
		
		public PlansAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			View _view = _v;
			if (_view == null) {
				// A recycled row is reused as it is, so every text and listener below is set again
				// on each bind to match the new position.
				_view = getLayoutInflater().inflate(R.layout.rchr, _container, false);
			}
			
			final MaterialCardView cardview1 = (MaterialCardView) _view.findViewById(R.id.cardview1);
			final TextView un_amt = (TextView) _view.findViewById(R.id.un_amt);
			final TextView validity = (TextView) _view.findViewById(R.id.validity);
			final TextView un_plans = (TextView) _view.findViewById(R.id.un_plans);
			final ImageView imageView = (ImageView) _view.findViewById(R.id.imageView);
			final HashMap<String, Object> _item = _data.get(_position);
			
			// Gson reads JSON numbers in these maps as Double, so a numeric rs would show as
			// "175.0", while a string rs shows unchanged.
			un_amt.setText(String.valueOf(_item.get("rs")));
			validity.setText(_item.containsKey("plan_name") ? String.valueOf(_item.get("plan_name")) : "");
			un_plans.setText(_item.containsKey("desc") ? String.valueOf(_item.get("desc")) : "");
			
			cardview1.setOnClickListener(_v1 -> {
				// commit() writes synchronously before finish(), so the stored value is already in
				// place when the previous screen resumes.
				sp.edit().putString("amount", String.valueOf(_item.get("rs"))).commit();
				finish();
			});
			// The info icon only shows the description; it does not select the plan, because only
			// the card stores the amount.
			imageView.setOnClickListener(_v1 -> showAlert(String.valueOf(_item.get("desc")), "Description"));
			
			return _view;
		}
	}
}
