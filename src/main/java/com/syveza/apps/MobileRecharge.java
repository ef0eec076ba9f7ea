/*
 * Runs a mobile recharge screen: the user types or picks a 10-digit number, the operator and
 * circle are filled in automatically or chosen from dropdowns, and a recharge is posted with the
 * amount and an optional transaction PIN. All three server calls go through one RequestNetwork and
 * one listener, and the tag sent with each request ("operatorList", "operatorCheck", "recharge")
 * picks the branch that handles its reply. The operator map built from the list reply and the
 * operatorId field are shared state, read or set by the dropdown, the auto-detect reply and both
 * buttons. The base URL, app token and PIN setting come from the "data" shared preferences.
 */
package com.syveza.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileRecharge extends AppCompatActivity {
	
	private SharedPreferences sp;
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	/**
	 * Request parameters, replaced by a fresh map in each request method before it is handed to
	 * rn.
	 */
	private HashMap<String, Object> fields;
	/**
	 * Operator id to display name; null until the list reply arrives, then rebuilt whole on each
	 * list reply.
	 */
	private HashMap<String, String> operator;
	
	private EditText mobile_no;
	private EditText et_amount;
	private Button plan_btn;
	LinearLayout bt_recharge;
	private ImageView contact_img;
	private EditText et_pin;
	private ImageView add_icon;
	private AlertDialog.Builder d_wait;
	private AlertDialog adv;
	private double size = 0;
	
	AutoCompleteTextView tv_operatorauto;
	ArrayAdapter<String> adapterItems;
	/**
	 * Id of the chosen operator, empty until a dropdown pick or a detected name matches an entry
	 * in operator; the recharge and plan buttons refuse to go on while it is empty.
	 */
	String operatorId = "";
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.mobile_recharge);
		
		Toolbar toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(toolbar);
		// requireNonNull fails at once if the theme gives no action bar, so the next line can use
		// it unchecked.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		toolbar.setNavigationOnClickListener(v -> {
			onBackPressed();
		});
		
		setTitle("Mobile Recharge");
		// initialize must run first, since it creates rn, sp and the listener that getOperatorList
		// uses.
		initialize();
		// A dropdown pick or an auto-detected name maps back to an id through the operator map
		// this list fills; a name detected before it arrives is mapped when it does.
		getOperatorList();
	}
	
	private void initialize() {
		// Picking from the phone-number table returns a URI for one phone row, which
		// onActivityResult reads under request code 1.
		Intent in_contact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		d_wait = new AlertDialog.Builder(this);
		mobile_no = findViewById(R.id.et_number);
		et_amount = findViewById(R.id.et_amount);
		plan_btn = findViewById(R.id.plan_btn);
		
		bt_recharge = findViewById(R.id.bt_recharge);
		et_pin = findViewById(R.id.et_pin);
		add_icon = findViewById(R.id.contact);
		tv_operatorauto = findViewById(R.id.tv_operatorauto);
		rn = new RequestNetwork(this);
		contact_img = findViewById(R.id.contact_img);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		// Only the exact value "OFF" hides the PIN field; any other value, including a missing key
		// read as "", leaves it shown.
		String is_tpin = sp.getString("is_tpin", "");
		if (is_tpin.equals("OFF")) {
			et_pin.setVisibility(View.GONE);
		}
		
		add_icon.setOnClickListener(v -> {
			startActivityForResult(in_contact, 1);
		});
		
		mobile_no.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				String number = mobile_no.getText().toString();
				// Fires on each edit that leaves exactly 10 characters, so typing, pasting or a
				// number set from a contact all start a lookup; an 11th character does not, and
				// deleting back to 10 fires again.
				if (number.length() == 10) {
					req_operator_check(number);
				}
			}
		});
		
		tv_operatorauto.setOnItemClickListener((adapterView, view, i, l) -> {
			// The position is one in the list as filtered by what was typed, so the picked name is
			// mapped back to its id.
			String name = String.valueOf(adapterView.getItemAtPosition(i));
			// If two ids share a name, the one iterated last wins; operator is non-null here
			// because the adapter offering these items is only set after the map is built.
			for (String key : operator.keySet()) if (operator.get(key).equals(name)) operatorId = key;
		});
		
		AutoCompleteTextView tv_circleauto = findViewById(R.id.tv_circleauto);
		// The circle list comes from the states_array resource; its text goes to the plan screen
		// and can be overwritten by the operator lookup.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				MobileRecharge.this, R.array.states_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tv_circleauto.setAdapter(adapter);
		
		bt_recharge.setOnClickListener(v -> {
			String number = mobile_no.getText().toString();
			String amount = et_amount.getText().toString();
			String tpin = et_pin.getText().toString();
			
			// A hidden PIN field may still hold text, so an empty PIN is sent whenever the setting
			// is OFF.
			if (sp.getString("is_tpin", "").equals("OFF")) {
				tpin = "";
			}
			
			// Checks run in this order and only the first gap is reported; with amount and number
			// both empty the user sees only "Enter amount".
			if (amount.isEmpty()) {
				showAlert("Enter amount", "Alert", false);
				
			} else if (operatorId.isEmpty()) {
				showAlert("Select operator", "Alert", false);
				
			} else if (number.isEmpty()) {
				showAlert("Enter mobile number", "Alert", false);
				
			} else {
				// The wait dialog stays up until the "recharge" reply or its error dismisses it.
				_system_wait(true);
				getRecharge(number, operatorId, amount, tpin);
			}
		});
		
		plan_btn.setOnClickListener(v -> {
			// The plan screen opens under request code 2, which onActivityResult does not handle;
			// on return onResume applies any "amount" preference.
			if (!operatorId.isEmpty()) {
				Intent in = new Intent(MobileRecharge.this, plan.class);
				in.putExtra("number", mobile_no.getText().toString());
				in.putExtra("operator", operatorId);
				in.putExtra("circle", tv_circleauto.getText().toString());
				
				startActivityForResult(in, 2);
			} else {
				SketchwareUtil.showMessage(getApplicationContext(), "Please select operator");
			}
		});
		
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				
				if ("operatorList".equals(_tag)) {
					
					// Replies not starting with "{" are treated as errors without being parsed.
					if (_response.startsWith("{")) {
						try {
							JSONObject jsonObject = new JSONObject(_response);
							
							// getBoolean and getString throw if a key is missing, which lands in
							// the catch below.
							boolean status = jsonObject.getBoolean("status");
							String message = jsonObject.getString("message");
							
							if (status) {
								JSONArray operatorArray = jsonObject.getJSONArray("results");
								operator = new HashMap<>();
								
								for (int i = 0; i < operatorArray.length(); i++) {
									JSONObject operatorObject = operatorArray.getJSONObject(i);
									String operatorId = operatorObject.getString("operator_id");
									// org.json returns a JSON null as the text "null", so such
									// entries are skipped and never offered.
									if (!operatorId.equals("null")) {
										String operatorName = operatorObject.getString("operator_name");
										operator.put(operatorId, operatorName);
									}
								}
								
								// Names come out in the HashMap's iteration order, not in the
								// order the server sent them.
								String[] values = operator.values().toArray(new String[0]);
								adapterItems = new ArrayAdapter<String>(MobileRecharge.this, R.layout.list_item, values);
								tv_operatorauto.setAdapter(adapterItems);
								// A name detected before this list came is mapped to its id now.
								for (String key : operator.keySet()) if (operator.get(key).equals(tv_operatorauto.getText().toString())) operatorId = key;
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), message);
							}
							
						} catch (Exception e) {
							Log.e("Exception", e.getMessage());
							SketchwareUtil.showMessage(getApplicationContext(), "Operator List Error");
						}
					} else {
						SketchwareUtil.showMessage(getApplicationContext(), "Operator List Error");
					}
				}
				
				if ("operatorCheck".equals(_tag)) {
					
					if (_response.startsWith("{")) {
						try {
							JSONObject jsonObject = new JSONObject(_response);
							
							boolean status = jsonObject.getBoolean("status");
							String message = jsonObject.getString("message");
							
							if (status) {
								JSONObject resultObject = jsonObject.getJSONObject("results");
								String operatorName = resultObject.getString("operator");
								String circleName = resultObject.getString("circle");
								
								if (!operatorName.isEmpty()) {
									// Numeric codes from the lookup are swapped for fixed names so
									// they can match entries in operator by name; "2" and "3" give
									// the same name, and any other value is used as returned.
									if (operatorName.equals("1")) {
										operatorName = "Airtel";
										
									} else if (operatorName.equals("2") || operatorName.equals("3")) {
										operatorName = "Vodafone";
										
									} else if (operatorName.equals("4")) {
										operatorName = "Jio";
										
									} else if (operatorName.equals("6")) {
										operatorName = "Bsnl";
									}
									
									tv_operatorauto.setText(operatorName);
									// Detected values are made non-focusable so the keyboard
									// cannot focus them for retyping.
									tv_operatorauto.setFocusable(false);
									
									// operator is still null if the list reply has not come; the
									// text set above is then matched when it arrives.
									if (operator != null && operator.containsValue(operatorName)) {
										String[] keys = operator.keySet().toArray(new String[0]);
										for (int i = 0; i < keys.length; i++) {
											if (operator.get(keys[i]).equals(operatorName)) {
												operatorId = keys[i];
											}
										}
									}
								}
								
								if (!circleName.isEmpty()) {
									tv_circleauto.setText(circleName);
									tv_circleauto.setFocusable(false);
								}
								
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), message);
							}
							
						} catch (Exception e) {
							Log.e("Exception", e.getMessage());
						}
					} else {
						// A non-JSON lookup reply shows an alert, while a JSON failure in the
						// branch above is only logged.
						showAlert("Error", "Something went wrong", false);
					}
				}
				
				if ("recharge".equals(_tag)) {
					
					// A non-JSON recharge reply shows no alert, but the wait dialog is still
					// dismissed below.
					if (_response.startsWith("{")) {
						try {
							JSONObject jsonObject = new JSONObject(_response);
							
							boolean status = jsonObject.getBoolean("status");
							String message = jsonObject.getString("message");
							
							// The server's message is shown whether status is true or false.
							showAlert(message, "Recharge", false);
							
						} catch (JSONException e) {
							// A reply without status or message is named as a failure, and the
							// wait dialog is still dismissed below.
							showAlert("Something went wrong", "Recharge", false);
						}
					}
					_system_wait(false);
				}
				
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Tag and message go on two lines, e.g. "operatorList" with the error text below
				// it.
				SketchwareUtil.showMessage(getApplicationContext(), _tag.concat("\n"
				                                                                        .concat(_message)));
				// Only the recharge request raises the wait dialog, so only its failure dismisses
				// it here.
				if ("recharge".equals(_tag)) {
					_system_wait(false);
				}
			}
		};
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An amount stored under "amount" is applied once, as the key is removed right after; only
		// the text before the first dot is kept, so "199.00" becomes "199", and commit writes
		// before returning.
		if (sp.contains("amount")) {
			
			et_amount.setText(sp.getString("amount", "")
					                  .split("\\."
					                  )[0]);
			sp.edit().remove("amount")
			  .commit();
		}
	}
	
	/**
	 * A true call inflates a new loader dialog each time and stores it in adv; false dismisses
	 * whatever adv holds, so a false must follow a true. Width and height both take the value
	 * SketchwareUtil.getDip gives for 100, on a transparent background.
	 */
	public void _system_wait(final boolean _visibility) {
		if (_visibility) {
			View view = getLayoutInflater().inflate(R.layout.loader, null);
			d_wait.setView(view);
			d_wait.setCancelable(false);
			adv = d_wait.create();
			adv.show();
			size = SketchwareUtil.getDip(getApplicationContext(), 100);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// Copying the current attributes first keeps the window's other settings while only
			// width and height change.
			params.copyFrom(adv.getWindow().getAttributes());
			params.width = (int) size;
			params.height = (int) size;
			adv.getWindow().setAttributes(params);
			adv.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
		} else {
			adv.dismiss();
		}
	}
	
	/**
	 * The endpoint name is appended straight to the stored base, so a base ending in "/api/" gives
	 * "/api/getOperatorCheck"; the stored url has to end with its separator.
	 */
	private void req_operator_check(String number) {
		fields = new HashMap<>();
		fields.put("app_token", sp.getString("app_token", ""));
		fields.put("number", number);
		
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("getOperatorCheck"), "operatorCheck", _rn_request_listener);
	}
	
	/**
	 * Asks for operators of type MOBILE; the reply fills operator and the dropdown.
	 */
	private void getOperatorList() {
		fields = new HashMap<>();
		fields.put("app_token", sp.getString("app_token", ""));
		fields.put("type", "MOBILE");
		
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("getOperator"), "operatorList", _rn_request_listener);
	}
	
	/**
	 * operatorId here is the parameter, which the recharge button passes from the field of the
	 * same name.
	 */
	private void getRecharge(String number, String operatorId, String amount, String tpin) {
		fields = new HashMap<>();
		fields.put("app_token", sp.getString("app_token", ""));
		fields.put("number", number);
		fields.put("operator", operatorId);
		fields.put("amount", amount);
		fields.put("tpin", tpin);
		
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("getRecharge"), "recharge", _rn_request_listener);
	}
	
	/**
	 * With isFinish true, OK closes this activity and starts its own intent again with transitions
	 * turned off, reloading the screen; each call in this class passes false, so OK only closes
	 * the alert.
	 */
	public void showAlert(String message, String title, Boolean isFinish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MobileRecharge.this);
		builder.setMessage(message).setTitle(title).setPositiveButton("OK", (dialog, which) -> {
			if (isFinish) {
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
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, @Nullable Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		// Request code 1 is the contact pick; the result code is not checked, but null data is
		// skipped.
		if (_requestCode == 1) {
			if (_data != null) {
				Uri uri = _data.getData();
				String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
				
				// try-with-resources closes the cursor once the row is read.
				try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
					
					// A pick with no rows leaves the number field as it was.
					if (cursor.getCount() == 0) {
						
					} else {
						// Take the phone number of the first matching row
						cursor.moveToFirst();
						int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						String number = cursor.getString(numberIndex);
						
						// Remove unwanted characters and prefix
						number = number.replaceAll("\\s", "").replaceAll("-", "");
						// E.g. "+91 98765-43210" is "+919876543210" after the cleanup above, then
						// loses its first three characters to give "9876543210", whose ten digits
						// start the operator lookup.
						if (number.contains("+91")) {
							number = number.substring(3);
						}
						
						mobile_no.setText(number);
					}
				}
			}
		}
	}
	
	
}
