/*
 * Shows a date-filtered history list fetched from a server, and lets the user share a row as an
 * image or raise a dispute on it. onCreate wires the views in initialize, then runs
 * initializeLogic once storage permissions are held or after the permission dialog answers.
 * initializeLogic fills both date labels with today and builds url from the saved "url" preference
 * plus the "page" intent extra. The find button checks both dates and posts them with tag
 * "history", and the shared listener parses the JSON reply into results and hands it to
 * Listview1Adapter. A row's dispute button posts with tag "dispute", and a successful reply reruns
 * the history query with the stored dfrom and dto.
 */
package com.syveza.apps;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Its fields are shared by the click handlers, the network listener, _putDate and the adapter, so
 * a value written by one is what the next one reads.
 */
public class HistoryActivity extends AppCompatActivity {

	private Toolbar _toolbar;
	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;	private LinearLayout linear1;
	private LinearLayout l_findPanel;
	private ListView listview1;
	private FrameLayout l_df;
	private FrameLayout l_dt;
	private LinearLayout l_find;
	private LinearLayout l_dfrom;
	private TextView t_title1;
	private TextView t_from;
	private LinearLayout l_dto;
	private TextView textview3;
	private TextView t_to;
	private ImageView i_search;
	
	/**
	 * One RequestNetwork carries both kinds of request; the listener tells replies apart by
	 * comparing its first argument with the tags "history" and "dispute" passed when each request
	 * starts.
	 */
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	/**
	 * The "data" preferences supply app_token for every request and the base used to build url.
	 */
	private SharedPreferences sp;
	
	/**
	 * Stays empty until initializeLogic sets it to the saved base followed by the page name, for
	 * example base + "walletHistory"; both history and dispute requests post to it.
	 */
	private String url = "";
	/**
	 * Holds the last dates written by either the find click or _putDate; a successful dispute
	 * reply reuses them to reload the list.
	 */
	private String dfrom = "";
	private String dto = "";
	/**
	 * Set to the date pattern on each find click, just before both labels are checked against it.
	 */
	private String exp = "";
	/**
	 * Replaced with a new map before each request, so a history request never carries the "type"
	 * or "order_id" keys left over from a dispute request.
	 */
	private HashMap<String, Object> fields = new HashMap<>();
	/**
	 * Set to 1 by the From picker and to 2 by the To picker before the dialog opens; _putDate
	 * writes to the matching label and does nothing for any other value.
	 */
	private double mode = 0;
	/**
	 * Top-level reply object, overwritten by every parsed response of either tag.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private String str = "";
	private boolean match = false;
	/**
	 * Rows of the latest successful history reply, passed to a new adapter each time.
	 */
	private ArrayList<HashMap<String, Object>> results = new ArrayList<>();
	
	/**
	 * Reused by initializeLogic for today's date and by _putDate to turn the picked fields into a
	 * formatted date.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * A single Intent reused for every share; each call sets the same flag, stream, action and
	 * type again before starting the chooser.
	 */
	private Intent sendReceipt = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.history);
		initialize(_savedInstanceState);
		// initializeLogic runs here only when both read and write storage are already granted;
		// otherwise it runs from onRequestPermissionsResult under request code 1000.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			initializeLogic();
		}
		else {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any answer to request 1000 runs initializeLogic, whatever grantResults holds, so the
		// screen is still styled and url is still built after a denial.
		switch (requestCode) {
			case 1000:
			initializeLogic();
			break;
			default:
			break;
		}
	}
	
	/**
	 * Looks up the views, attaches the click handlers and builds the response listener; the
	 * listener is assigned last, but no click can fire before this method returns.
	 */
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = (AppBarLayout) findViewById(R.id._app_bar);
		_coordinator = (CoordinatorLayout) findViewById(R.id._coordinator);
		_toolbar = (Toolbar) findViewById(R.id._toolbar);
		// setSupportActionBar has to come first, so that getSupportActionBar returns the bar
		// backed by this toolbar rather than null.
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				HistoryActivity.this.onBackPressed();
			}
		});
		
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		l_findPanel = (LinearLayout) findViewById(R.id.l_findPanel);
		listview1 = (ListView) findViewById(R.id.listview1);
		l_df = (FrameLayout) findViewById(R.id.l_df);
		l_dt = (FrameLayout) findViewById(R.id.l_dt);
		l_find = (LinearLayout) findViewById(R.id.l_find);
		l_dfrom = (LinearLayout) findViewById(R.id.l_dfrom);
		t_title1 = (TextView) findViewById(R.id.t_title1);
		t_from = (TextView) findViewById(R.id.t_from);
		l_dto = (LinearLayout) findViewById(R.id.l_dto);
		textview3 = (TextView) findViewById(R.id.textview3);
		t_to = (TextView) findViewById(R.id.t_to);
		i_search = (ImageView) findViewById(R.id.i_search);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		rn = new RequestNetwork(this);
		
		// The From picker always opens on today's date, not on the date the label shows, and marks
		// mode 1 so the callback knows which label to fill.
		l_df.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				mode = 1;
				Calendar calendar = Calendar.getInstance();
				int _year = calendar.get(Calendar.YEAR);
				int _month = calendar.get(Calendar.MONTH);
				int _day = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog _datePicker = new DatePickerDialog(_view.getContext(), new DatePickerDialog.OnDateSetListener() {
					// DatePicker reports a zero-based month, as Calendar.MONTH expects, so
					// _putDate passes it through unchanged.
					public void onDateSet(DatePicker _view, int _year, int _month, int _day) {
						_putDate(_year, _month, _day);
					}
				}, _year, _month, _day);
				_datePicker.setTitle("Date");
				_datePicker.show();
			}
		});
		
		// Same flow as the From picker, but mode 2 sends the result to the To label.
		l_dt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				mode = 2;
				Calendar calendar = Calendar.getInstance();
				int _year = calendar.get(Calendar.YEAR);
				int _month = calendar.get(Calendar.MONTH);
				int _day = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog _datePicker = new DatePickerDialog(_view.getContext(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker _view, int _year, int _month, int _day) {
						_putDate(_year, _month, _day);
					}
				}, _year, _month, _day);
				_datePicker.setTitle("Date");
				_datePicker.show();
			}
		});
		
		// Checks both dates against the pattern and, only if both pass, posts the history query.
		l_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Accepts a year from 1900 to 2099, a month from 1 to 12 and a day from 1 to 31,
				// each part with an optional leading zero and joined by hyphens; it does not match
				// the day to the month, so day 31 of a 30-day month passes, while month 13 or year
				// 2100 fails.
				exp = "^((19|20)\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])$";
				// These labels are written only by the today prefill and by _putDate, both in
				// yyyy-MM-dd form, so a picked year outside 1900 to 2099 is what makes the check
				// fail.
				dfrom = t_from.getText().toString();
				dto = t_to.getText().toString();
				match = dfrom.matches(exp);
				// From is checked first, so when both dates are wrong only the "From" message
				// appears.
				if (match) {
					match = dto.matches(exp);
					if (match) {
						fields = new HashMap<>();
						// A missing token is sent as an empty string.
						fields.put("app_token", sp.getString("app_token", ""));
						fields.put("from_date", dfrom);
						fields.put("to_date", dto);
						fields.put("search_input", "");
						rn.setParams(fields, 1);
						// The listener field is read when the click happens, by which point
						// initialize has finished and assigned it.
						rn.startRequestNetwork("POST", url, "history", _rn_request_listener);
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), "Wrong format of date \"To\"");
					}
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Wrong format of date \"From\"");
				}
			}
		});
		
		// Handles both request tags; a reply with any other tag reaches neither branch and is
		// dropped.
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				if ("history".equals(_param1)) {
					// Only a body that begins with "{" is parsed; any other body, such as an empty
					// one, shows the generic message instead.
					if (_param2.startsWith("{")) {
						map = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
						// Gson reads a JSON true or false into a Boolean, which this cast unboxes
						// to pick the success or message branch.
						if ((boolean)map.get("status")) {
							// The nested list comes out of the first parse as Gson's own map
							// types, so it is turned back into JSON and parsed again as an
							// ArrayList of HashMap to match results.
							str = new Gson().toJson(map.get("results"));
							results = new Gson().fromJson(str, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							// A fresh adapter wraps the new list and replaces any earlier rows, so
							// an empty reply also clears the list before "Nothing found" is shown.
							listview1.setAdapter(new Listview1Adapter(results));
							((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
							if (results.size() == 0) {
								SketchwareUtil.showMessage(getApplicationContext(), "Nothing found");
							}
						}
						else {
							SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
						}
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), "Something wrong");
					}
				}
				// A dispute reply shows the server's message, and on success asks for the history
				// again so the updated row state is fetched.
				if ("dispute".equals(_param1)) {
					if (_param2.startsWith("{")) {
						map = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
						if ((boolean)map.get("status")) {
							SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
							fields = new HashMap<>();
							fields.put("app_token", sp.getString("app_token", ""));
							// These are the last dates written by either the find click or
							// _putDate, so a date picked but not yet searched is used here as
							// well.
							fields.put("from_date", dfrom);
							fields.put("to_date", dto);
							fields.put("search_input", "");
							rn.setParams(fields, 1);
							rn.startRequestNetwork("POST", url, "history", _rn_request_listener);
						}
						else {
							SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
						}
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), "Something wrong");
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// Shows the error text for either tag, without retrying.
				SketchwareUtil.showMessage(getApplicationContext(), _param2);
			}
		};
	}
	
	/**
	 * Styles the search panel and date boxes, fills today's date, builds url and sets the title
	 * from the "page" extra.
	 */
	private void initializeLogic() {
		// Rounds only the two bottom corners by 10dp and leaves the top square, with a white fill.
		_Round(0, 0, SketchwareUtil.getDip(getApplicationContext(), 10), SketchwareUtil.getDip(getApplicationContext(), 10), "#ffffff", l_findPanel);
		l_findPanel.setElevation(SketchwareUtil.getDip(getApplicationContext(), 4));
		// MULTIPLY blends the icon's pixels with this colour instead of replacing them.
		i_search.setColorFilter(0xFF2196f3, android.graphics.PorterDuff.Mode.MULTIPLY);
		// The anonymous subclass adds getIns so the drawable can be configured and returned in a
		// single expression: a 5dp corner radius, a 2dp stroke in the given colour and a white
		// fill.
		l_dfrom.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { 
						 setCornerRadius(a); 
						 setStroke(b, c);
						 setColor(d); 
							
						return this; } }.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 5) , (int)SketchwareUtil.getDip(getApplicationContext(), 2), 0xff2196f3, 0xffffffff));
		l_dto.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { 
						 setCornerRadius(a); 
						 setStroke(b, c);
						 setColor(d); 
							
						return this; } }.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 5) , (int)SketchwareUtil.getDip(getApplicationContext(), 2), 0xff2196f3, 0xffffffff));
		cal = Calendar.getInstance();
		// Both labels start at today in yyyy-MM-dd, the form the find check expects, so a search
		// works without opening a picker.
		t_from.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
		t_to.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
		// The page name is appended straight to the saved base, so any separator between them has
		// to be part of the saved value.
		url = sp.getString("url", "").concat(getIntent().getStringExtra("page"));
		// A transparent selector removes the visible press highlight on list rows.
		listview1.setSelector(new android.graphics.drawable.ColorDrawable(0x00000000));
		// Only these four page names set a title; any other name keeps the default title.
		switch (getIntent().getStringExtra("page")) {
			case "walletHistory":
			setTitle("Wallet History");
			break;
			case "tokensHistory":
			setTitle("Coupons History");
			break;
			case "newPanList":
			setTitle("Pan History");
			break;
			case "rechargeHistory":
			setTitle("Recharge History");
			break;
			default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * The picker values arrive as doubles and are cast back to int for Calendar.
	 */
	public void _putDate(final double _year, final double _month, final double _day) {
		// Resetting to time 0 clears the previous value, so after the three sets below only the
		// picked year, month and day remain; the format uses only those parts.
		cal.setTimeInMillis(0);
		cal.set(Calendar.YEAR, (int)_year);
		cal.set(Calendar.MONTH, (int)_month);
		cal.set(Calendar.DATE, (int)_day);
		// mode chooses which pair of field and label gets the date; a zero-based picker month of 0
		// comes out as "01" in the MM part.
		switch ((int)mode) {
			case 1:
			dfrom = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
			t_from.setText(dfrom);
			break;
			case 2:
			dto = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
			t_to.setText(dto);
			break;
			default:
			break;
		}
	}
	
	
	/**
	 * GradientDrawable reads the radii array as top-left, top-right, bottom-right, bottom-left,
	 * with an x and y value for each corner.
	 */
	public void _Round(final double _TopLeft, final double _TopRight, final double _BottomRight, final double _BottomLeft, final String _color, final View _view) {
		android.graphics.drawable.GradientDrawable gr = new android.graphics.drawable.GradientDrawable();
		gr.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
		// Each corner gets the same x and y radius, so the corners are circular; a call with (0,
		// 0, 10dp, 10dp) rounds only the bottom pair.
		gr.setCornerRadii(new float[]{(float)_TopLeft ,(float)_TopLeft ,(float)_TopRight ,(float)_TopRight ,(float)_BottomRight ,(float)_BottomRight ,(float)_BottomLeft ,(float)_BottomLeft});
		// Color.parseColor takes a "#rrggbb" or "#aarrggbb" string and throws
		// IllegalArgumentException for anything else.
		gr.setColor(Color.parseColor(_color));
		_view.setBackground(gr);
	}
	
	
	/**
	 * Takes a snapshot of the given view as it is drawn, writes it as a PNG into the app's
	 * external media folder, and offers it to other apps through a content URI.
	 */
	public void _shareReceipt(final View _view) {
		_view.setDrawingCacheEnabled(true);
		// createBitmap copies the cached image, so the copy stays valid after the cache is
		// switched off on the next line.
		android.graphics.Bitmap bitmap1 = android.graphics.Bitmap.createBitmap(_view.getDrawingCache());
		_view.setDrawingCacheEnabled(false);
		java.io.ByteArrayOutputStream byteArrayOutputStream1 = new java.io.ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap1.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream1);
		byte[] byteArray = byteArrayOutputStream1.toByteArray();
		
		// Uses the first external media directory returned by getExternalMediaDirs and creates the
		// "img/receipts" folders when they are missing.
		java.io.File imagePath = new java.io.File(getExternalMediaDirs()[0]+"/img/receipts");
		if(!imagePath.exists()) {
			imagePath.mkdirs();
		}
		// The name is fixed, so each share overwrites the previous receipt image.
		java.io.File file = new java.io.File(imagePath, "receipt.png");
		
		try 
		{
			// An IOException here is not reported; a failure to write is caught and shown by the
			// write below.
			file.createNewFile(); 
		} 
		catch (java.io.IOException e) {} 
		
		// FileProvider.getUriForFile needs a provider registered under the package name plus
		// ".fileprovider" whose paths cover this folder, and it throws IllegalArgumentException if
		// there is none.
		android.net.Uri fileURI = androidx.core.content.FileProvider.getUriForFile(HistoryActivity.this,getPackageName()+".fileprovider",file); 
		
		try (java.io.FileOutputStream fos = new java.io.FileOutputStream(file)) {
			fos.write(byteArray);
		}
		catch (java.io.IOException e) {
			// Nothing is shared when the receipt could not be written.
			SketchwareUtil.showMessage(getApplicationContext(), e.getMessage());
			return;
		}
		
		// The read grant lets the receiving app open the content URI without any storage
		// permission of its own.
		sendReceipt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendReceipt.putExtra(Intent.EXTRA_STREAM, fileURI);
		sendReceipt.setAction(Intent.ACTION_SEND);
		sendReceipt.setType("image/png");
		startActivity(Intent.createChooser(sendReceipt, "Send receipt"));
	}
	/**
	 * Binds one history row per map; the "page" extra chooses between the general row layout and
	 * the PAN row layout, and each line shows only when its key is present.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		/**
		 * Keeps the list it was given rather than a copy, so the indexes used by the click
		 * handlers refer to that same list.
		 */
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
			// The position doubles as the row id.
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// A recycled view is reused as it is; since "page" stays the same for the whole
			// activity, that view always comes from the same layout this branch would inflate.
			if (_view == null) {
				if (getIntent().getStringExtra("page").equals("newPanList")) {
					// Inflating with a null parent means the layout params on the row's root
					// element are not applied.
					_view = _inflater.inflate(R.layout.offline_hist, null);
				} else {
					_view = _inflater.inflate(R.layout.hist, null);
				}
			}
			// The same "page" check chooses which ids are looked up, so each branch only touches
			// views that exist in its layout.
			if (!getIntent().getStringExtra("page").equals("newPanList")) {
				final CardView cardview1 = (CardView) _view.findViewById(R.id.cardview1);
				final LinearLayout l_receipt = (LinearLayout) _view.findViewById(R.id.l_receipt);
				final ImageView i_share = (ImageView) _view.findViewById(R.id.i_share);
				final LinearLayout l_mark = (LinearLayout) _view.findViewById(R.id.l_mark);
				final LinearLayout linear12 = (LinearLayout) _view.findViewById(R.id.linear12);
				final LinearLayout l_head = (LinearLayout) _view.findViewById(R.id.l_head);
				final LinearLayout l_user = (LinearLayout) _view.findViewById(R.id.l_user);
				final LinearLayout l_agent = (LinearLayout) _view.findViewById(R.id.l_agent);
				final LinearLayout l_order = (LinearLayout) _view.findViewById(R.id.l_order);
				final LinearLayout l_date = (LinearLayout) _view.findViewById(R.id.l_date);
				final LinearLayout l_from = (LinearLayout) _view.findViewById(R.id.l_from);
				final LinearLayout l_to = (LinearLayout) _view.findViewById(R.id.l_to);
				final LinearLayout l_mode = (LinearLayout) _view.findViewById(R.id.l_mode);
				final LinearLayout l_type = (LinearLayout) _view.findViewById(R.id.l_type);
				final LinearLayout l_number = (LinearLayout) _view.findViewById(R.id.l_number);
				final LinearLayout l_operator = (LinearLayout) _view.findViewById(R.id.l_operator);
				final LinearLayout l_qty = (LinearLayout) _view.findViewById(R.id.l_qty);
				final LinearLayout l_ref = (LinearLayout) _view.findViewById(R.id.l_ref);
				final LinearLayout l_amount = (LinearLayout) _view.findViewById(R.id.l_amount);
				final LinearLayout l_debit = (LinearLayout) _view.findViewById(R.id.l_debit);
				final LinearLayout l_margin = (LinearLayout) _view.findViewById(R.id.l_margin);
				final LinearLayout l_opening = (LinearLayout) _view.findViewById(R.id.l_opening);
				final LinearLayout l_closing = (LinearLayout) _view.findViewById(R.id.l_closing);
				final LinearLayout l_remark = (LinearLayout) _view.findViewById(R.id.l_remark);
				final LinearLayout l_status = (LinearLayout) _view.findViewById(R.id.l_status);
				final TextView textview38 = (TextView) _view.findViewById(R.id.textview38);
				final TextView textview15 = (TextView) _view.findViewById(R.id.textview15);
				final TextView t_username = (TextView) _view.findViewById(R.id.t_username);
				final TextView textview19 = (TextView) _view.findViewById(R.id.textview19);
				final TextView t_agent_name = (TextView) _view.findViewById(R.id.t_agent_name);
				final TextView textview21 = (TextView) _view.findViewById(R.id.textview21);
				final TextView t_order_id = (TextView) _view.findViewById(R.id.t_order_id);
				final TextView textview22 = (TextView) _view.findViewById(R.id.textview22);
				final TextView t_date_time = (TextView) _view.findViewById(R.id.t_date_time);
				final TextView textview34 = (TextView) _view.findViewById(R.id.textview34);
				final TextView t_from = (TextView) _view.findViewById(R.id.t_from);
				final TextView textview35 = (TextView) _view.findViewById(R.id.textview35);
				final TextView t_to = (TextView) _view.findViewById(R.id.t_to);
				final TextView textview36 = (TextView) _view.findViewById(R.id.textview36);
				final TextView t_mode = (TextView) _view.findViewById(R.id.t_mode);
				final TextView textview37 = (TextView) _view.findViewById(R.id.textview37);
				final TextView t_type = (TextView) _view.findViewById(R.id.t_type);
				final TextView textview23 = (TextView) _view.findViewById(R.id.textview23);
				final TextView t_number = (TextView) _view.findViewById(R.id.t_number);
				final TextView textview24 = (TextView) _view.findViewById(R.id.textview24);
				final TextView t_operator = (TextView) _view.findViewById(R.id.t_operator);
				final TextView textview32 = (TextView) _view.findViewById(R.id.textview32);
				final TextView t_qty = (TextView) _view.findViewById(R.id.t_qty);
				final TextView textview25 = (TextView) _view.findViewById(R.id.textview25);
				final TextView t_ref_id = (TextView) _view.findViewById(R.id.t_ref_id);
				final TextView textview26 = (TextView) _view.findViewById(R.id.textview26);
				final TextView t_amount = (TextView) _view.findViewById(R.id.t_amount);
				final TextView textview27 = (TextView) _view.findViewById(R.id.textview27);
				final TextView t_debit_amt = (TextView) _view.findViewById(R.id.t_debit_amt);
				final TextView textview28 = (TextView) _view.findViewById(R.id.textview28);
				final TextView t_margin = (TextView) _view.findViewById(R.id.t_margin);
				final TextView textview33 = (TextView) _view.findViewById(R.id.textview33);
				final TextView t_opening_balance = (TextView) _view.findViewById(R.id.t_opening_balance);
				final TextView textview29 = (TextView) _view.findViewById(R.id.textview29);
				final TextView t_closing_balance = (TextView) _view.findViewById(R.id.t_closing_balance);
				final TextView textview30 = (TextView) _view.findViewById(R.id.textview30);
				final TextView t_remark = (TextView) _view.findViewById(R.id.t_remark);
				final TextView textview31 = (TextView) _view.findViewById(R.id.textview31);
				final TextView t_status = (TextView) _view.findViewById(R.id.t_status);
				final TextView dispute = (TextView) _view.findViewById(R.id.dispute);
				// Fills the row only for a position inside the list; otherwise the views keep
				// whatever they showed before.
				if (_position < _data.size()) {
					// Each line is hidden first and shown again only when its key is present, so a
					// recycled row never keeps a line from its previous item.
					l_order.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("order_id")) {
						l_order.setVisibility(View.VISIBLE);
						// Gson reads a JSON number held as Object into a Double, so an order_id
						// sent as 1042 would be shown as "1042.0", while a string value is shown
						// as it is.
						t_order_id.setText(_data.get(_position).get("order_id").toString());
					}
					l_number.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("number")) {
						l_number.setVisibility(View.VISIBLE);
						t_number.setText(_data.get(_position).get("number").toString());
					}
					l_operator.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("operator")) {
						l_operator.setVisibility(View.VISIBLE);
						t_operator.setText(_data.get(_position).get("operator").toString());
					}
					l_ref.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("ref_id")) {
						l_ref.setVisibility(View.VISIBLE);
						t_ref_id.setText(_data.get(_position).get("ref_id").toString());
					}
					l_debit.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("debit_amt")) {
						l_debit.setVisibility(View.VISIBLE);
						t_debit_amt.setText(_data.get(_position).get("debit_amt").toString());
					}
					l_margin.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("margin")) {
						l_margin.setVisibility(View.VISIBLE);
						t_margin.setText(_data.get(_position).get("margin").toString());
					}
					l_qty.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("qty")) {
						l_qty.setVisibility(View.VISIBLE);
						t_qty.setText(_data.get(_position).get("qty").toString());
					}
					l_from.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("from")) {
						l_from.setVisibility(View.VISIBLE);
						t_from.setText(_data.get(_position).get("from").toString());
					}
					l_to.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("to")) {
						l_to.setVisibility(View.VISIBLE);
						t_to.setText(_data.get(_position).get("to").toString());
					}
					l_mode.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("mode")) {
						l_mode.setVisibility(View.VISIBLE);
						t_mode.setText(_data.get(_position).get("mode").toString());
					}
					l_type.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("type")) {
						l_type.setVisibility(View.VISIBLE);
						t_type.setText(_data.get(_position).get("type").toString());
					}
					l_amount.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("amount")) {
						l_amount.setVisibility(View.VISIBLE);
						t_amount.setText(_data.get(_position).get("amount").toString());
					}
					l_opening.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("opening_balance")) {
						l_opening.setVisibility(View.VISIBLE);
						t_opening_balance.setText(_data.get(_position).get("opening_balance").toString());
					}
					l_closing.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("closing_balance")) {
						l_closing.setVisibility(View.VISIBLE);
						t_closing_balance.setText(_data.get(_position).get("closing_balance").toString());
					}
					l_remark.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("remark")) {
						l_remark.setVisibility(View.VISIBLE);
						t_remark.setText(_data.get(_position).get("remark").toString());
					}
					l_user.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("username")) {
						l_user.setVisibility(View.VISIBLE);
						t_username.setText(_data.get(_position).get("username").toString());
					}
					l_agent.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("agent_name")) {
						l_agent.setVisibility(View.VISIBLE);
						t_agent_name.setText(_data.get(_position).get("agent_name").toString());
					}
					l_date.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("date_time")) {
						l_date.setVisibility(View.VISIBLE);
						t_date_time.setText(_data.get(_position).get("date_time").toString());
					}
					// The mark is reset to the non-success colour before the status check, so a
					// recycled row never keeps the success colour.
					l_mark.setBackgroundColor(0xffd50000);
					l_status.setVisibility(View.GONE);
					if (_data.get(_position).containsKey("status")) {
						l_status.setVisibility(View.VISIBLE);
						t_status.setText(_data.get(_position).get("status").toString());
						// The status must be one of these words. "Success" or "approved" turn the
						// mark green, but "SUCCESS" does not, and neither does "pending" or "".
						if (java.util.Arrays.asList("success", "approved", "Success", "Approved").contains(_data.get(_position).get("status").toString())) {
							l_mark.setBackgroundColor(0xff00c853);
						}
					}
					// Without an "is_dispute" key the dispute button is hidden, whatever a recycled
					// row showed.
					if (_data.get(_position).containsKey("is_dispute")) {
						if (_data.get(_position).get("is_dispute").toString().equalsIgnoreCase("No")) {
							dispute.setVisibility(View.VISIBLE);
						}
						else {
							dispute.setVisibility(View.GONE);
						}
					}
					else {
						dispute.setVisibility(View.GONE);
					}
					
					// The listener is replaced on every bind, so it always refers to the position
					// now shown in this view.
					dispute.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							fields = new HashMap<>();
							fields.put("app_token", sp.getString("app_token", ""));
							// Posts to the same url as the history query; the "type" field and the
							// "dispute" tag mark the request, and the reply comes back to the
							// shared listener.
							fields.put("type", "dispute");
							fields.put("order_id", _data.get(_position).get("order_id").toString());
							rn.setParams(fields, 1);
							rn.startRequestNetwork("POST", url, "dispute", _rn_request_listener);
						}
					});
				}
				// The header line is shown on every row in this layout, with no key check.
				l_head.setVisibility(View.VISIBLE);
				// Shares the l_receipt of this row as it is currently drawn, including any lines
				// hidden for this item.
				i_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						_shareReceipt(l_receipt);
					}
				});
			}
			else {
				// PAN rows look up a different set of views and read different keys from the
				// general rows.
				final LinearLayout l_receipt = (LinearLayout) _view.findViewById(R.id.l_receipt);
				final ImageView i_share = (ImageView) _view.findViewById(R.id.i_share);
				final LinearLayout l_mark = (LinearLayout) _view.findViewById(R.id.l_mark);
				final LinearLayout l_user = (LinearLayout) _view.findViewById(R.id.l_user);
				final LinearLayout l_dob = (LinearLayout) _view.findViewById(R.id.l_dob);
				final LinearLayout l_order = (LinearLayout) _view.findViewById(R.id.l_order);
				final LinearLayout l_date = (LinearLayout) _view.findViewById(R.id.l_date);
				final LinearLayout l_fullname = (LinearLayout) _view.findViewById(R.id.l_fullname);
				final LinearLayout l_address = (LinearLayout) _view.findViewById(R.id.l_address);
				final LinearLayout l_addhar = (LinearLayout) _view.findViewById(R.id.l_addhar);
				final LinearLayout l_number = (LinearLayout) _view.findViewById(R.id.l_number);
				final LinearLayout l_email = (LinearLayout) _view.findViewById(R.id.l_email);
				final LinearLayout l_amount = (LinearLayout) _view.findViewById(R.id.l_amount);
				final LinearLayout l_status = (LinearLayout) _view.findViewById(R.id.l_status);
				final LinearLayout l_ackno = (LinearLayout) _view.findViewById(R.id.l_ackno);
				final TextView textview33 = (TextView) _view.findViewById(R.id.textview33);
				final TextView textview38 = (TextView) _view.findViewById(R.id.textview38);
				final TextView textview15 = (TextView) _view.findViewById(R.id.textview15);
				final TextView t_username = (TextView) _view.findViewById(R.id.t_username);
				final TextView textview21 = (TextView) _view.findViewById(R.id.textview21);
				final TextView t_order_id = (TextView) _view.findViewById(R.id.t_order_id);
				final TextView textview22 = (TextView) _view.findViewById(R.id.textview22);
				final TextView t_date_time = (TextView) _view.findViewById(R.id.t_date_time);
				final TextView textview22_1 = (TextView) _view.findViewById(R.id.textview22_1);
				final TextView t_full_name = (TextView) _view.findViewById(R.id.t_full_name);
				final TextView textview22_2 = (TextView) _view.findViewById(R.id.textview22_2);
				final TextView t_address = (TextView) _view.findViewById(R.id.t_address);
				final TextView textview22_3 = (TextView) _view.findViewById(R.id.textview22_3);
				final TextView t_addhar = (TextView) _view.findViewById(R.id.t_addhar);
				final TextView textview23 = (TextView) _view.findViewById(R.id.textview23);
				final TextView t_number = (TextView) _view.findViewById(R.id.t_number);
				final TextView textviewemail = (TextView) _view.findViewById(R.id.textviewemail);
				final TextView t_email = (TextView) _view.findViewById(R.id.t_email);
				final TextView textview26 = (TextView) _view.findViewById(R.id.textview26);
				final TextView t_amount = (TextView) _view.findViewById(R.id.t_amount);
				final TextView textview31 = (TextView) _view.findViewById(R.id.textview31);
				final TextView t_status = (TextView) _view.findViewById(R.id.t_status);
				final TextView t_ackno = (TextView) _view.findViewById(R.id.t_ackno);
				final TextView t_dob = (TextView) _view.findViewById(R.id.t_dob);
				if (_position < _data.size()) {
					// A line shows only when its key is present and is hidden again when it is not,
					// so a recycled view keeps nothing from the row it showed before.
					if (_data.get(_position).containsKey("order_id")) {
						l_order.setVisibility(View.VISIBLE);
						t_order_id.setText(_data.get(_position).get("order_id").toString());
					}
					else {
						l_order.setVisibility(View.GONE);
					}
					if (_data.get(_position).containsKey("username")) {
						l_user.setVisibility(View.VISIBLE);
						t_username.setText(_data.get(_position).get("username").toString());
					}
					else {
						l_user.setVisibility(View.GONE);
					}
					// This layout reads "datetime", not the "date_time" key used by the general
					// rows.
					if (_data.get(_position).containsKey("datetime")) {
						l_date.setVisibility(View.VISIBLE);
						t_date_time.setText(_data.get(_position).get("datetime").toString());
					}
					else {
						l_date.setVisibility(View.GONE);
					}
					if (_data.get(_position).containsKey("fullname")) {
						l_fullname.setVisibility(View.VISIBLE);
						t_full_name.setText(_data.get(_position).get("fullname").toString());
					}
					else {
						l_fullname.setVisibility(View.GONE);
					}
					if (_data.get(_position).containsKey("address")) {
						l_address.setVisibility(View.VISIBLE);
						t_address.setText(_data.get(_position).get("address").toString());
					}
					else {
						l_address.setVisibility(View.GONE);
					}
					if (_data.get(_position).containsKey("aadhar_number")) {
						l_addhar.setVisibility(View.VISIBLE);
						t_addhar.setText(_data.get(_position).get("aadhar_number").toString());
					}
					else {
						l_addhar.setVisibility(View.GONE);
					}
					// The phone line reads "mobile_no" here, where the general rows read "number".
					if (_data.get(_position).containsKey("mobile_no")) {
						l_number.setVisibility(View.VISIBLE);
						t_number.setText(_data.get(_position).get("mobile_no").toString());
					}
					else {
						l_number.setVisibility(View.GONE);
					}
					if (_data.get(_position).containsKey("email_id")) {
						l_email.setVisibility(View.VISIBLE);
						t_email.setText(_data.get(_position).get("email_id").toString());
					}
					else {
						l_email.setVisibility(View.GONE);
					}
					if (_data.get(_position).containsKey("amount")) {
						l_amount.setVisibility(View.VISIBLE);
						t_amount.setText(_data.get(_position).get("amount").toString());
					}
					else {
						l_amount.setVisibility(View.GONE);
					}
					if (_data.get(_position).containsKey("ack_no")) {
						l_ackno.setVisibility(View.VISIBLE);
						t_ackno.setText(_data.get(_position).get("ack_no").toString());
					}
					else {
						l_ackno.setVisibility(View.GONE);
					}
					if (_data.get(_position).containsKey("dob")) {
						l_dob.setVisibility(View.VISIBLE);
						t_dob.setText(_data.get(_position).get("dob").toString());
					}
					else {
						l_dob.setVisibility(View.GONE);
					}
					// The mark starts in the non-success colour on every bind and turns to the
					// success colour only for the four accepted status words.
					l_mark.setBackgroundColor(0xffd50000);
					if (_data.get(_position).containsKey("status")) {
						l_status.setVisibility(View.VISIBLE);
						t_status.setText(_data.get(_position).get("status").toString());
						if (java.util.Arrays.asList("success", "approved", "Success", "Approved").contains(_data.get(_position).get("status").toString())) {
							l_mark.setBackgroundColor(0xff00c853);
						}
					}
					else {
						l_status.setVisibility(View.GONE);
					}
					// A row that has "ack_no" takes its header from the "type" value; any other
					// row shows the fixed PAN title string.
					if (_data.get(_position).containsKey("ack_no")) {
						textview38.setText(_data.get(_position).get("type").toString());
					}
					else {
						textview38.setText(R.string.hist_pan_card_title);
					}
				}
				// The share button captures this row's l_receipt, so each button shares its own
				// card.
				i_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						_shareReceipt(l_receipt);
					}
				});
			}
			// Returned whether the row was filled or left as it was by the position check.
			return _view;
		}
	}
}
