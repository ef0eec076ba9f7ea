/*
 * Drives a DTH recharge screen. On start it loads the DTH operator list from the server. It then
 * lets the user look up subscriber info, open plans or submit a recharge, and shows the server
 * replies in a list. Every request goes through the one RequestNetwork instance rn and the shared
 * listener _rn_request_listener, which acts on the tag given to startRequestNetwork. The operator
 * text in tv_operatorauto_dth is turned into a different code for each action by fixed switch
 * tables. Requests tagged recharge and dthInfo open a wait dialog that the listener closes again.
 */
package com.syveza.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class dth_mod2 extends AppCompatActivity {

	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;
	private Toolbar _toolbar;
	
	private EditText dth_no;
	private EditText amount;
	private EditText et_pin;
	
	/**
	 * Preferences file "data". It supplies app_token, url and is_tpin, and it carries values that
	 * onResume reads, such as amount and dth_name.
	 */
	private SharedPreferences sp;
	/**
	 * One RequestNetwork serves every call here. Each caller replaces fields, hands it over with
	 * setParams, then starts a request with its own tag so the shared listener can tell the
	 * replies apart.
	 */
	private RequestNetwork rn;
	/**
	 * Builder reused by every _system_wait(true) call; each show creates a new dialog from it and
	 * stores that dialog in adv.
	 */
	private AlertDialog.Builder d_wait;
	private LinearLayout btnRecharge;
	private TextInputLayout tv_operator;
	private AutoCompleteTextView tv_operatorauto_dth;
	private Button info;
	private Button plansBtn;
	private ListView dth_list;
	private ImageView dth_img;
	private GifImageView dropdown;
	private MaterialCardView mcardView;

	private Calendar cal = Calendar.getInstance();
	/**
	 * Request body. Each request method assigns a new map here before setParams rather than
	 * clearing the old one.
	 */
	private HashMap<String, Object> fields = new HashMap<>();
	/**
	 * Nested data object for the report request. _operator_list replaces it with an empty map, and
	 * showReport then adds its keys to whatever map is current, so initializeLogic calls them in
	 * that order.
	 */
	private HashMap<String, Object> innercred = new HashMap<>();
	private double size = 0;
	private String str = "";
	/**
	 * Latest JSON reply parsed by Gson. Gson turns true/false into Boolean, which the status casts
	 * in the listener rely on. Each response branch overwrites this map.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String,Object> map1 = new HashMap<>();
	private HashMap<String, Object> userInfo = new HashMap<>();
	/**
	 * Rows shown in dth_list; each recharge or info reply replaces them.
	 */
	private ArrayList<HashMap<String, Object>> records = new ArrayList<>();
	private ArrayList<HashMap<String,Object>> results = new ArrayList<>();
	AutoCompleteTextView autoCompleteTextView;
	ArrayAdapter<String> adapterItems;
	/**
	 * Wait dialog created by _system_wait(true). A call with false dismisses it, so it relies on
	 * an earlier call with true having set this field.
	 */
	private AlertDialog adv;
	/**
	 * Operator name to id, filled from the operatorlist reply and keyed by operator_name. If a
	 * name repeats, the last id read is the one kept.
	 */
	private HashMap<String, String> operators;
	private ArrayAdapter<String> operatorAdapter;
	private String dfrom;
	private String dto;
	private Timer _timer = new Timer();
	private String[] operatorNames;
	private ImageView back_btn;
	private TimerTask delay;
	String _number;
	String _amount;
	private Intent intent = new Intent();
	private String opName = "";
	/**
	 * Operator code for the current action. Each click handler overwrites it with its own mapping
	 * of the operator text, so its meaning depends on which button was pressed last.
	 */
	private String _opId = "";
	private ImageView info_back;
	/**
	 * PIN read when recharging; set to empty when is_tpin is OFF.
	 */
	String tpin;
	
	private RequestNetwork.RequestListener _rn_request_listener;
	
	/**
	 * Order matters: initialize builds the listener before initializeLogic fires the first
	 * requests, which pass that listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dth_mod2);
		initialize(savedInstanceState);
		initializeLogic();
		setTitle("DTH Recharge");
	}
	
	/**
	 * Binds views, sets the click handlers and builds _rn_request_listener. Every request method
	 * passes that listener, so this has to run first.
	 */
	private void initialize(Bundle savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		// The toolbar becomes the action bar here, so the getSupportActionBar calls below have one
		// to configure.
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(v -> onBackPressed());
		
		dth_no = findViewById(R.id.et_number);
		amount = findViewById(R.id.et_amount);

		sp =getSharedPreferences("data",Activity.MODE_PRIVATE);
		rn = new RequestNetwork(this);
		d_wait = new AlertDialog.Builder(this);
		btnRecharge = findViewById(R.id.bt_recharge);
		tv_operatorauto_dth = findViewById(R.id.tv_operatorauto_dth);
		info = findViewById(R.id.info);
		plansBtn = findViewById(R.id.plansBtn);
		dth_list = findViewById(R.id.dth_list);
		dth_img = findViewById(R.id.dth_img);
		dropdown = findViewById(R.id.dropdown);
		mcardView = findViewById(R.id.mcardView);
		tv_operatorauto_dth = findViewById(R.id.tv_operatorauto_dth);
		et_pin = findViewById(R.id.et_pin);
		// Only the exact value OFF hides the PIN field. A missing key reads as empty and leaves
		// the field visible.
		if(sp.getString("is_tpin","").equals("OFF")){
			et_pin.setVisibility(View.GONE);
		}
		// Info lookup. The operator display name becomes an intermediate key that _dth_info turns
		// into a numeric id, e.g. Dish TV becomes Dishtv and then 8. Text that matches no case is
		// passed on unchanged.
		info.setOnClickListener(v -> {
			_opId=tv_operatorauto_dth.getText().toString().trim();
			switch (_opId){
				case  "Airtel Dth":
					_opId ="Airteldth";
					break;
				case   "Videocon":
					_opId ="Videocon";
					break;
				case "Sun Direct":
					_opId ="Sundirect";
					break;
				case  "Dish TV":
					_opId ="Dishtv";
					break;
				case  "Tata Sky":
					_opId ="TataSky";
					break;

			}
			_dth_info(dth_no.getText().toString().trim(),_opId);
		});
		btnRecharge.setOnClickListener(v -> {
			_number = dth_no.getText().toString();
			this._amount = amount.getText().toString();
			tpin = et_pin.getText().toString();
			// The PIN is cleared after it is read, so nothing typed into a hidden field is sent
			// when is_tpin is OFF.
			if (sp.getString("is_tpin","").equals("OFF")){
				tpin = "";
			}

			// Map the operator name to the recharge operator id
			_opId = tv_operatorauto_dth.getText().toString().trim();
			// Unlike the info flow, this maps straight to the numeric id. Text that matches no
			// name is sent as typed, while empty text stays empty and is caught by the check
			// below.
			switch (_opId){
				case  "Sun Direct":
					_opId ="9";
					break;
				case   "Airtel Dth":
					_opId ="7";
					break;
				case "Videocon":
					_opId ="11";
					break;
				case  "Dish TV":
					_opId ="8";
					break;
				case  "Tata Sky":
					_opId ="10";
					break;

			}
			// Rejects numbers shorter than four characters: 123 fails and 1234 passes. No digit
			// check is made here.
			if (_number.length() == 0 || _number.length() < 4) {
				Toast.makeText(this, "Enter a Valid Customer number", Toast.LENGTH_SHORT).show();
			} else if (_opId.isEmpty()) {
				Toast.makeText(this, "Select Operator", Toast.LENGTH_SHORT).show();
			} else if (_amount.isEmpty()) {
				Toast.makeText(this, "Enter valid amount", Toast.LENGTH_SHORT).show();
			} else {
				// The recharge starts only after the user confirms. It uses the values captured
				// when the button was tapped.
				new AlertDialog.Builder(this)
						.setTitle("Confirm")
						.setMessage("Do u really want to continue?")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
							_req_recharge(_number, _opId, _amount, tpin);
						})

						.setNegativeButton(android.R.string.no, null).show();

			}
		});
		// Plans use a third code set. The two-letter code goes to Dthplans as opName, along with
		// the trimmed number. Text that matches no case is forwarded as typed.
		plansBtn.setOnClickListener(v -> {
			_opId = tv_operatorauto_dth.getText().toString().trim();

			switch (_opId){

				case   "Videocon":
					_opId = "VD";
					break;
				case "Sun Direct":
					_opId ="SD";
					break;
				case  "Dish TV":
					_opId = "DS";
					break;
				case  "Tata Sky":
					_opId = "TS";
					break;
				case   "Airtel Dth":
					_opId ="AD";
					break;
			}


			Intent intent = new Intent(getApplicationContext(), Dthplans.class);
			intent.putExtra("number", dth_no.getText().toString().trim());
			intent.putExtra("opName", _opId);
			startActivity(intent);
		});
		dropdown.setOnClickListener(v -> {
			startActivity(new Intent(getApplicationContext(), dth_mod.class));
		});
		
		// Single listener for every request. It routes on the tag, and each branch parses only a
		// body that begins with {; any other body produces a message instead.
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _tag = _param1;
				final String _res = _param2;
				final HashMap<String, Object> _map = _param3;
				if ("operatorlist".equals(_tag)) {

					// Check if the response starts with '{'
					if (_res.startsWith("{")) {
						// Status is read from the Gson map. A missing or non-boolean status throws
						// inside the try and is only printed, which leaves the operator drop-down
						// as it was.
						map = new Gson().fromJson(_res,
								new TypeToken<HashMap<String, Object>>() {
								}.getType());
						try {
							// Check the status of the response
							Boolean status = (Boolean) map.get("status");
							if (status) {
								// Extract the "results" array from the JSON object
								JSONObject jsonObject = new JSONObject(_res);
								// The body is parsed again with org.json to walk the results
								// array. Each entry needs operator_name and operator_id; otherwise
								// getString throws, and no adapter is set for the whole list.
								JSONArray jsonArray = jsonObject.getJSONArray("results");

								// Initialize the HashMap to store operator names and IDs
								operators = new HashMap<>();
								// Initialize an array to store operator names
								operatorNames = new String[jsonArray.length()];

								// Loop through the JSON array to extract data
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject operatorObject = jsonArray.getJSONObject(i);
									operatorNames[i] = operatorObject.getString("operator_name");
									operators.put(operatorObject.getString("operator_name"), operatorObject.getString("operator_id"));
								}

								// Create an ArrayAdapter to populate the AutoCompleteTextView with operator names
								operatorAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.list_item, operatorNames);
								// The adapter supplies the operator field's suggestions, so the
								// switch tables in the click handlers see the chosen name.
								tv_operatorauto_dth.setAdapter(operatorAdapter);
							} else {
								// Show error message if the status is not true
								SketchwareUtil.showMessage(getApplicationContext(), "Operator List Error");
							}
						} catch (Exception e) {
							// Print stack trace for debugging
							e.printStackTrace();
						}
					} else {
						// Show error message if the response does not start with '{'
						SketchwareUtil.showMessage(getApplicationContext(), "Something wrong in Operator");
					}
				}
				if ("recharge".equals(_tag)) {
					// Check if the response starts with '{'
					if (_res.startsWith("{")) {
						map = new Gson().fromJson(_res,
								new TypeToken<HashMap<String, Object>>() {
								}.getType());
						try {
							// Get the status of the response
							boolean status = (boolean) map.get("status");
							if (status) {
								// Successful recharge
								JSONObject jsonObject = new JSONObject(_res);
								// results is read as a string and parsed again, so it must hold a
								// JSON object. The server message is shown before the receipt is
								// built.
								JSONObject item = new JSONObject(jsonObject.getString("results"));
								showAlert(map.get("message").toString(), "Message", false);

								ArrayList<Object> listItems = new ArrayList<>();
								// The receipt object is wrapped in a one-item list and passed
								// through Gson, so Listview1Adapter gets the same list-of-HashMap
								// shape as an info reply. Its order_id key switches the row to
								// invoice mode.
								LinkedTreeMap<String, String> attributes = new Gson().fromJson(String.valueOf(item), LinkedTreeMap.class);
								listItems.add(attributes);
								str = new Gson().toJson(listItems);
								records = new Gson().fromJson(str, new TypeToken<ArrayList<HashMap<String, Object>>>() {
								}.getType());
								dth_list.setAdapter(new Listview1Adapter(records));
								((BaseAdapter) dth_list.getAdapter()).notifyDataSetChanged();

							} else {
								// Recharge not successful
								showAlert(map.get("message").toString(), "Error", false);
							}
						} catch (Exception e) {
							// Print stack trace for debugging
							e.printStackTrace();
						}
					} else {
						// No response
						SketchwareUtil.showMessage(getApplicationContext(), "No response");
					}
					// Closes the wait dialog opened by _req_recharge after either branch,
					// including after parse failures caught above.
					_system_wait(false);
				}
				if ("dthInfo".equals(_tag)) {
					if (_res.startsWith("{")) {
						map = new Gson().fromJson(_res,
								new TypeToken<HashMap<String, Object>>() {
								}.getType());
						// results is expected to be a JSON array. When it is absent, the previous
						// rows stay on screen and only the dialog is closed.
						ArrayList<HashMap<String, Object>> results = (ArrayList<HashMap<String, Object>>) map.get("results");
						if (results != null) {

							str = new Gson().toJson(results);
							records = new Gson().fromJson(str, new TypeToken<ArrayList<HashMap<String, Object>>>() {
							}.getType());
							// The info card is shown on the first lookup with results and stays
							// visible afterwards.
							if (mcardView.getVisibility() == View.GONE) {

								mcardView.setVisibility(View.VISIBLE);
							}
							dth_list.setAdapter(new Listview1Adapter(records));
							((BaseAdapter) dth_list.getAdapter()).notifyDataSetChanged();
							hideKeyboard();
							// An empty array still replaces the list, so the old rows disappear,
							// and a toast explains the blank card.
							if (records.size() == 0) {
								SketchwareUtil.showMessage(getApplicationContext(), "Nothing found");
							}

						}
					} else {
						SketchwareUtil.showMessage(getApplicationContext(), "Something wrong!");
					}
					// Closes the dialog opened by _dth_info after both the parsed branch and the
					// non-JSON branch.
					_system_wait(false);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				final String _tag = _param1;
				final String _message = _param2;
				// The requests that opened the wait dialog close it again on failure too.
				SketchwareUtil.showMessage(getApplicationContext(), _message);
				if ("recharge".equals(_tag) || "dthInfo".equals(_tag)) _system_wait(false);
			}
		};
	}
	/**
	 * Uses the number field's window token, which identifies the window whose soft keyboard should
	 * close.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dth_no.getWindowToken(), 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An amount handed over through preferences is shown without its decimal part, e.g. 199.00
		// becomes 199. It is then removed with commit so it is applied only once.
		if (sp.contains("amount")) {
			amount.setText(sp.getString("amount", "").split("\\.")[0]);
			sp.edit().remove("amount").commit();
		}
		// dth_name is left in preferences, so the operator text is restored on every resume and
		// overwrites any edit made since.
		if (sp.contains("dth_name")){
			String dthName = sp.getString("dth_name","") ;
			tv_operatorauto_dth.setText(dthName);
		}
		// The image extra comes from the intent that started this activity, so it is decoded again
		// on each resume.
		if (getIntent().hasExtra("image")) {
			Bitmap imageBitmap = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("image"), 0, getIntent().getByteArrayExtra("image").length);
			dth_img.setImageBitmap(imageBitmap);
		}
	}
		
	
	private void debugShow(String message) {
		SketchwareUtil.showMessage(getApplicationContext(), message);
	}
	
	/**
	 * Reads every phone contact, sorted by display name, and only logs each name and number. The
	 * cursor is closed after the loop.
	 */
	private void readContacts() {
		String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
		
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, sortOrder);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				
				Log.d("ContactInfo", "Name: " + name + ", Phone Number: " + phoneNumber);
			}
			
			cursor.close();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The contact read runs only for request code 1 when the first permission was granted. A
		// denial or an empty result does nothing.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				readContacts();
			}
		}
	}
	
	/**
	 * Fires the operator list and report requests back to back; neither waits for the other's
	 * reply.
	 */
	private void initializeLogic() {
		_operator_list();
		showReport();

	}
	
	/**
	 * Builds the recharge body, posts it to url plus getRecharge with tag recharge, and then shows
	 * the wait dialog that the listener closes. It receives the numeric operator id chosen in the
	 * recharge click handler.
	 */
	public void _req_recharge(final String _number, final String _opId, final String _amount, String tpin) {
		fields = new HashMap<>();
		fields.put("app_token",sp.getString("app_token",""));
		fields.put("number",_number);
		fields.put("operator",_opId);
		fields.put("amount",_amount);
		fields.put("tpin",tpin);
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url","").concat("getRecharge"), "recharge", _rn_request_listener);
		_system_wait(true);
	}
		
	/**
	 * Requests DTH operators from url plus getOperator; the reply fills the operator drop-down. It
	 * also replaces innercred, which showReport fills next.
	 */
	public void _operator_list() {
		fields = new HashMap<>();
		innercred = new HashMap<>();
		fields.put("app_token", sp.getString("app_token", ""));
		fields.put("type", "DTH");
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST",sp.getString("url","").concat("getOperator"), "operatorlist", _rn_request_listener);
	}
	
	/**
	 * Drops the stored token and opens LoginActivity. Finishing this screen keeps Back from
	 * returning to it.
	 */
	public void _logout() {
		sp.edit().remove("app_token").commit();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Posts a RECHARGEREPORTS request for today with a limit of 10, wrapping the token and dates
	 * in the nested data map. It goes to a fixed address instead of the url preference and uses
	 * the tag history.
	 */
	public  void showReport (){
		Calendar today = Calendar.getInstance();
		// The calendar is reset to epoch millis and then given today's year, month and day. Only
		// the date is formatted, so dfrom and dto are the same day in yyyy-MM-dd form.
		cal.setTimeInMillis(0);
		cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, today.get(Calendar.MONTH));
		cal.set(Calendar.DATE, today.get(Calendar.DATE));
		dfrom = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		dto = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		System.out.println(dfrom);
		fields = new HashMap<>();
		fields.put("type","RECHARGEREPORTS");
		innercred.put("app_token", sp.getString("app_token" ,""));
		innercred.put("fromdate", dfrom);
		innercred.put("todate", dto);
		innercred.put("limit","10");
		fields.put("data",innercred);
		rn.setParams(fields,1);
		rn.startRequestNetwork("POST", "https://rechargeportal.example/".concat("Android.html"), "history",_rn_request_listener);
	}
	public void _system_wait(final boolean _show) {
		if (_show) {
			final View inflate = getLayoutInflater().inflate(R.layout.loader, null);
			d_wait.setView(inflate);
			d_wait.setCancelable(false);
			adv = d_wait.create();
			adv.show();
			// The loader window is sized to 100dp square converted to pixels. Its background is
			// made transparent so only the loader layout shows. The dialog is not cancelable, so
			// only _system_wait(false) removes it.
			size = SketchwareUtil.getDip(getApplicationContext(), 100);
			final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(adv.getWindow().getAttributes());
			lp.width = (int) size;
			lp.height = (int) size;
			adv.getWindow().setAttributes(lp);
			adv.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			// Dismisses the dialog stored by the most recent show.
			adv.dismiss();
		}
	}
	
	/**
	 * Second stage of the info mapping: turns the key from the info button into the numeric id
	 * that recharge also uses, e.g. Sundirect becomes 9; any other value is sent unchanged. Posts
	 * number and operator_id to url plus getDthInfo, then shows the wait dialog.
	 */
	public void _dth_info(final String _number, final String _opId) {
		String operatorId = _opId;

		switch (operatorId) {
			case "Airteldth":
				operatorId = "7";
				break;
			case "Videocon":
				operatorId = "11";
				break;
			case "Sundirect":
				operatorId = "9";
				break;
			case "Dishtv":
				operatorId = "8";
				break;
			case "TataSky":
				operatorId = "10";
				break;
			default:
				break;
		}

		fields = new HashMap<>();
		fields.put("app_token", sp.getString("app_token", ""));
		fields.put("number", _number);
		fields.put("operator_id", operatorId);
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST",sp.getString("url","").concat("getDthInfo"), "dthInfo", _rn_request_listener);
		_system_wait(true);
	}
	/**
	 * When isRecharge is true, OK restarts this activity with its original intent and no
	 * transition animation; when false, OK only closes the dialog.
	 */
	public void showAlert(String message, String title, Boolean isRecharge){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title)
				.setPositiveButton("OK", (dialog, which) -> {
					if(isRecharge){
						finish();
						overridePendingTransition(0, 0);
						startActivity(getIntent());
						overridePendingTransition(0, 0);
					}
					dialog.dismiss();

				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Plan row adapter using the rchr layout. It fills the amount, plan name and description from
	 * the rs, plan_name and desc keys, and tapping the image shows desc in a dialog.
	 */
	public class ReportAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> _data;
		
		public ReportAdapter(ArrayList<HashMap<String, Object>> _arr) {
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
			// Reuses the recycled row view the list passes in and inflates rchr only when that
			// view is null.
			LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			if (_view == null) {
				_view = _inflater.inflate(R.layout.rchr, null);
			}
			
			final MaterialCardView cardview1 = _view.findViewById(R.id.cardview1);
			final TextView unAmt = _view.findViewById(R.id.un_amt);
			final TextView validity = _view.findViewById(R.id.validity);
			final TextView unPlans = _view.findViewById(R.id.un_plans);
			final LinearLayout lLayout = _view.findViewById(R.id.l_layout);
			final ImageView imageView =_view.findViewById(R.id.imageView);
			final MaterialCardView cardview2 =_view.findViewById(R.id.cardview2);

			// The click listener captures _position, so a recycled row is bound to its current
			// item each time getView runs.
			imageView.setOnClickListener(v -> showAlert(_data.get(_position).get("desc").toString(), "Description", false));
			
			if (_position < _data.size()) {
				lLayout.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("rs")) {
					lLayout.setVisibility(View.VISIBLE);
					unAmt.setText(_data.get(_position).get("rs").toString());
				}
				lLayout.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("plan_name")) {
					lLayout.setVisibility(View.VISIBLE);
					validity.setText(_data.get(_position).get("plan_name").toString());
				}
				lLayout.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("desc")) {
					lLayout.setVisibility(View.VISIBLE);
					unPlans.setText(_data.get(_position).get("desc").toString());
				}
				
			}
			
			return _view;
		}
	}
	
	/**
	 * Renders both info replies and recharge receipts in the dth_info layout. Each labelled row is
	 * hidden first and shown only when its key exists, so a recycled view does not keep a row from
	 * an earlier item.
	 */
	public class Listview1Adapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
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
			LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			if (_view == null) {
				_view = _inflater.inflate(R.layout.dth_info, null);
			}
			
			final ConstraintLayout topview = _view.findViewById(R.id.topview);
			final CardView cardView_dth_info = _view.findViewById(R.id.cardView_dth_info);
			final LinearLayout l_receipt = _view.findViewById(R.id.l_receipt);
			final LinearLayout l_head = _view.findViewById(R.id.l_head);
			final LinearLayout l_tel = _view.findViewById(R.id.l_tel);
			final LinearLayout l_operator = _view.findViewById(R.id.l_operator);
			final LinearLayout l_month_rch = _view.findViewById(R.id.l_month_rch);
			final LinearLayout l_balance = _view.findViewById(R.id.l_balance);
			final LinearLayout l_cust_name = _view.findViewById(R.id.l_cust_name);
			final LinearLayout l_status = _view.findViewById(R.id.l_status);
			final LinearLayout l_nxt_rch = _view.findViewById(R.id.l_nxt_rch);
			final LinearLayout l_last_rch = _view.findViewById(R.id.l_last_rch);
			final LinearLayout l_last_rch_amt = _view.findViewById(R.id.l_last_rch_amt);
			final LinearLayout l_plan_name = _view.findViewById(R.id.l_plan_name);
			final LinearLayout l_order = _view.findViewById(R.id.l_order);
			final LinearLayout l_amount = _view.findViewById(R.id.l_amount);
			final TextView t_dth_num = _view.findViewById(R.id.t_dth_num);
			final TextView t_operator = _view.findViewById(R.id.t_operator);
			final TextView t_month_rch = _view.findViewById(R.id.t_month_rch);
			final TextView tv_bal = _view.findViewById(R.id.tv_bal);
			final TextView t_cust_name = _view.findViewById(R.id.t_cust_name);
			final TextView t_status = _view.findViewById(R.id.t_status);
			final TextView t_nxt_rch = _view.findViewById(R.id.t_nxt_rch);
			final TextView t_last_rch = _view.findViewById(R.id.t_last_rch);
			final TextView t_last_rch_amt = _view.findViewById(R.id.t_last_rch_amt);
			final TextView t_plan_name = _view.findViewById(R.id.t_plan_name);
			final TextView t_order_id = _view.findViewById(R.id.t_order_id);
			final TextView t_amount = _view.findViewById(R.id.t_amount);
			final TextView t_head = _view.findViewById(R.id.textview38);
			
			
			if (_position < _data.size()) {
				l_order.setVisibility(View.GONE);
				// order_id appears in recharge receipts, so its presence turns the header into the
				// invoice title.
				if (_data.get(_position).containsKey("order_id")) {
					l_order.setVisibility(View.VISIBLE);
					t_head.setText("Transaction Invoice");
					t_order_id.setText(_data.get(_position).get("order_id").toString());
				}
				l_tel.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("tel")) {
					l_tel.setVisibility(View.VISIBLE);
					t_dth_num.setText(_data.get(_position).get("tel").toString());
				}
				l_amount.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("amount")) {
					l_amount.setVisibility(View.VISIBLE);
					t_amount.setText(_data.get(_position).get("amount").toString());
				}

				// number shares the tel row and is written after tel. When both keys exist, number
				// wins: tel 111 and number 222 shows 222.
				if (_data.get(_position).containsKey("number")) {
					l_tel.setVisibility(View.VISIBLE);
					t_dth_num.setText(_data.get(_position).get("number").toString());
				}
				l_operator.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("operator")) {
					l_operator.setVisibility(View.VISIBLE);
					t_operator.setText(_data.get(_position).get("operator").toString());
				}
				l_month_rch.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("monthlyrecharge")) {
					l_month_rch.setVisibility(View.VISIBLE);
					t_month_rch.setText(_data.get(_position).get("monthlyrecharge").toString());
				}
				l_balance.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("balance")) {
					l_balance.setVisibility(View.VISIBLE);
					tv_bal.setText(_data.get(_position).get("balance").toString());
				}
				l_cust_name.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("customername")) {
					l_cust_name.setVisibility(View.VISIBLE);
					t_cust_name.setText(_data.get(_position).get("customername").toString());
				}
				l_status.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("status")) {
					l_status.setVisibility(View.VISIBLE);
					t_status.setText(_data.get(_position).get("status").toString());
				}
				l_nxt_rch.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("nextrechargedate")) {
					l_nxt_rch.setVisibility(View.VISIBLE);
					t_nxt_rch.setText(_data.get(_position).get("nextrechargedate").toString());
				}
				l_last_rch.setVisibility(View.GONE);

				if (_data.get(_position).containsKey("lastrechargedate")) {
					l_last_rch.setVisibility(View.VISIBLE);
					t_last_rch.setText(_data.get(_position).get("lastrechargedate").toString());
				}
				l_last_rch_amt.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("lastrechargeamount")) {
					l_last_rch_amt.setVisibility(View.VISIBLE);
					t_last_rch_amt.setText(_data.get(_position).get("lastrechargeamount").toString());	
				}
				l_plan_name.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("planname")) {
					l_plan_name.setVisibility(View.VISIBLE);
					t_plan_name.setText(_data.get(_position).get("planname").toString());
				}
				
			}
			
			
			// The header row is always visible, whatever the data.
			l_head.setVisibility(View.VISIBLE);
			
			return _view;
		}
	}
}
