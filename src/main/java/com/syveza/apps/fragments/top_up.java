/*
 * Shows a grid of top-up plans for the phone number, operator and circle saved in the "data"
 * preferences. Choosing a plan writes its amount back to those preferences and closes the host
 * activity. onCreateView reads the preferences and calls initializeLogic, which posts a getPlans
 * request through RequestNetwork. The listener built in initialize parses the reply and hands its
 * topup list to G_servicesAdapter, which fills one rchr card per plan. The sp, rn and listener
 * fields are shared by these steps, so initialize has to run before any request is sent.
 */
package com.syveza.apps.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syveza.apps.R;
import com.syveza.apps.RequestNetwork;
import com.syveza.apps.SketchwareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

public class top_up extends Fragment {
	
	
	/**
	 * Loader dialog created by _system_wait(true) and closed by _system_wait(false); it stays null
	 * until the first true call.
	 */
	private AlertDialog adv;
	private double size = 0;
	private AlertDialog.Builder d_wait;
	
	private ArrayList<HashMap<String, Object>> results = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> fulltalk = new ArrayList<>();
	private HashMap<String, Object> fields = new HashMap<>();
	private HashMap<String, Object> innercred = new HashMap<>();
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> map1 = new HashMap<>();
	
	private GridView g_services;
	private LinearLayout linearLayout;
	private CardView cardView;
	private TextView un_amt;
	private TimerTask delay;
	
	private SharedPreferences sp;
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	
	/**
	 * Filled from preferences in onCreateView. _number goes straight into each request, while
	 * _operator and _circle reach it as initializeLogic's arguments.
	 */
	String _number = "";
	String _operator = "";
	String _circle = "";
	String str = "";
	
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		// Runs before anything else so that sp, rn and the response listener exist by the time
		// initializeLogic sends the request.
		initialize(_savedInstanceState);
		View _view = _inflater.inflate(R.layout.fragment_top_up, _container, false);
		g_services = _view.findViewById(R.id.g_services);
		
		sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		// Any value missing in preferences is sent as an empty string.
		_number = sp.getString("number", "");
		_operator = sp.getString("operator", "");
		_circle = sp.getString("circle", "");
		initializeLogic();
		return _view;
	}
	
	private void initialize(Bundle _savedInstanceState) {
		d_wait = new AlertDialog.Builder(getActivity());
		sp = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
		rn = new RequestNetwork(getActivity());
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// A reply that comes after the screen is left finds no activity and is dropped.
				if (getActivity() == null) return;
				final String _tag = _param1;
				final String _response = _param2;
				final HashMap<String, Object> _responseHeaders = _param3;
				// Only replies tagged getplans, the tag that _get_plans passes, are handled; any
				// other tag falls through with no effect.
				if (_tag.equals("getplans")) {
					// A body that does not start with { is reported with a generic message and
					// never parsed.
					if(_response.startsWith("{")) {
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
						// The status flag from Gson's parse decides between listing the plans and
						// showing the server's message.
						if ((Boolean) map.get("status")) {
							JSONObject obj = null;
							try {
								JSONObject jsonObject = new JSONObject(_response);
								// getString on a nested object returns its JSON text, which is
								// then parsed again into a separate object.
								obj = new JSONObject(jsonObject.getString("results"));
								// The returned array is discarded. The call only checks that
								// results holds a topup array, so a missing key or bad JSON ends
								// in the catch below.
								obj.getJSONArray("topup");
							} catch (Exception e) {
								SketchwareUtil.showMessage(top_up.this.getContext(),"Something wrong");
								return;
							}
								// Gson turns the results object into a map, with arrays read as
								// lists and JSON numbers read as Double. A price of 199 therefore
								// prints as 199.0.
								map1 = new Gson().fromJson(obj.toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
								
								ArrayList<HashMap<String, Object>> _itemArray=(ArrayList<HashMap<String, Object>>) map1.get("topup");
								
								
								
								
								// Despite the cast, the list elements are Gson's own map type.
								// Writing the list back to JSON and reading it with an explicit
								// type yields real HashMap entries.
								str = new Gson().toJson(_itemArray);
								
								results = new Gson().fromJson(str, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
								// Each successful reply installs a fresh adapter, replacing any
								// earlier one.
								g_services.setAdapter(new G_servicesAdapter(results));
								((BaseAdapter)g_services.getAdapter()).notifyDataSetChanged();
								
						}else {
							SketchwareUtil.showMessage(getActivity().getApplicationContext(), map.get("message").toString());
						}
					}else {
						SketchwareUtil.showMessage(getActivity().getApplicationContext(), "Something wrong");
					}
				}
			}
			
			// A failed request only shows the message that RequestNetwork passes; nothing retries
			// it.
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				if (getActivity() == null) return;
				final String _tag = _param1;
				final String _message = _param2;
				SketchwareUtil.showMessage(getContext(), _message);
			}
		};
	}
	
	/**
	 * When _kill is true, OK restarts the host activity with its own intent and no transition
	 * animation. The plan description dialog passes false, so it only dismisses.
	 */
	public void showAlert (String _message, String _title, Boolean _kill) {
		AlertDialog.Builder d = new AlertDialog.Builder(getContext());
		d.setMessage(_message).setTitle(_title).setPositiveButton("OK", (dialog, which) -> {
			if(_kill) {
				getActivity().finish();
				getActivity().overridePendingTransition(0, 0);
				getActivity().startActivity(getActivity().getIntent());
				getActivity().overridePendingTransition(0, 0);
			}
			dialog.dismiss();
		});
		d.create().show();
	}
	
	
	/**
	 * Posts the plan query to the stored url with getPlans appended directly, so the stored url
	 * must already end with its own separator. app_token is read fresh from preferences on each
	 * call.
	 */
	public void _get_plans(final String _oper, final String _circ) {
		fields = new HashMap<>();
		fields.put("app_token", sp.getString("app_token", ""));
		fields.put("number", _number);
		fields.put("operator_id", _oper);
		fields.put("circle", _circ);
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("getPlans"), "getplans", _rn_request_listener);
	}
	
	
	/**
	 * Shows a non-cancelable loader sized 100dp square on a transparent background, or closes it.
	 * A false call needs an earlier true call, because adv is only set there.
	 */
	public void _system_wait(final boolean _show) {
		if (_show) {
			final View view = getLayoutInflater().inflate(R.layout.loader, null); 
		
			d_wait.setView(view);
			d_wait.setCancelable(false);
			adv = d_wait.create();
			adv.show();
			
			size = SketchwareUtil.getDip(getContext(), 100);
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			// Starting from a copy of the window's current attributes means only the width and
			// height change.
			lp.copyFrom(adv.getWindow().getAttributes());
			lp.width = (int) size;
			lp.height = (int) size;
			adv.getWindow().setAttributes(lp);
			adv.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
		else {
			adv.dismiss();
		}
	}
	
	
	private void initializeLogic() {
		_get_plans(_operator ,_circle);
	}
	/**
	 * Binds one plan map per grid cell and holds the list it is given as is.
	 */
	public class G_servicesAdapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public G_servicesAdapter(ArrayList<HashMap<String, Object>> _arr) {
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
			LayoutInflater _inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// rchr is inflated only when the grid offers no recycled view. A reused view still
			// gets fresh click listeners below.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.rchr, null);
			}
			
			final MaterialCardView cardview1 = (MaterialCardView) _view.findViewById(R.id.cardview1);
			final TextView un_amt = (TextView) _view.findViewById(R.id.un_amt);
			final TextView validity = (TextView) _view.findViewById(R.id.validity);
			final TextView un_plans = (TextView) _view.findViewById(R.id.un_plans);
			final ImageView imageView = (ImageView) _view.findViewById(R.id.imageView);
			final LinearLayout l_layout = (LinearLayout) _view.findViewById(R.id.l_layout);
			final MaterialCardView cardview2 = (MaterialCardView) _view.findViewById(R.id.cardview2);
			cardview1.setOnClickListener(v -> {
				// Stores the plan's rs value as the amount. commit writes it synchronously, so the
				// value is saved before the activity finishes. An rs of 199 from the reply is
				// stored as 199.0.
				sp.edit().putString("amount", _data.get(_position).get("rs").toString()).commit();
				getActivity().finish();
			});
			
			imageView.setOnClickListener(v -> {
				// For plans without desc, tapping the icon does nothing.
				if (_data.get(_position).containsKey("desc")) showAlert( _data.get(_position).get("desc").toString(), "Description" ,false);
			});
			
			// Each key is optional, and fields for absent keys are cleared so a recycled view keeps
			// no earlier text. l_layout always ends up VISIBLE, whatever happens above.
			if(_position<_data.size()) {
				l_layout.setVisibility(View.GONE); 
				if(_data.get(_position).containsKey("rs")) {
					l_layout.setVisibility(View.VISIBLE); 
					un_amt.setText(_data.get(_position).get("rs").toString());
				}else {
					un_amt.setText("");
				}
				l_layout.setVisibility(View.GONE);
				if(_data.get(_position).containsKey("validity")) {
					l_layout.setVisibility(View.VISIBLE); 
					validity.setText(_data.get(_position).get("validity").toString());
				}else {
					validity.setText("");
				}
				l_layout.setVisibility(View.GONE); 
				if(_data.get(_position).containsKey("desc")) {
					l_layout.setVisibility(View.VISIBLE); 
					un_plans.setText(_data.get(_position).get("desc").toString());
				}else {
					un_plans.setText("");
				}
			}
			l_layout.setVisibility(View.VISIBLE); 
			return _view;
		}
	}
	
}
