/*
 * Requests the plan list for the number, operator and circle saved in the "data" preferences and
 * fills a grid with the entries of the "romaing" array in the reply. onCreateView runs initialize
 * first to build the preferences handle, the network helper and the listener, then reads the saved
 * values and calls initializeLogic to send the request. The listener checks the reply's status,
 * pulls "romaing" out of "results" and gives it to G_servicesAdapter. A tap on a card saves that
 * entry's "rs" as "amount" in the same preferences and finishes the activity.
 */
package com.syveza.apps.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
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

public class international extends Fragment {
	
	/**
	 * Its adapter is replaced with a new one on each successful reply.
	 */
	private GridView g_services;
	
	private SharedPreferences sp;
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	private AlertDialog.Builder d_wait;
	private AlertDialog adv;
	private double size = 0;
	private TimerTask delay;
	/**
	 * Entries from the last good reply; each may carry "rs", "validity" and "desc".
	 */
	private ArrayList<HashMap<String, Object>> results = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> fulltalk = new ArrayList<>();
	private HashMap<String, Object> fields = new HashMap<>();
	private HashMap<String, Object> innercred = new HashMap<>();
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> map1 = new HashMap<>();
	private CardView cardView;
	private LinearLayout linearLayout;
	private TextView un_amt;
	
	/**
	 * Set from preferences in onCreateView; a key that is absent yields an empty string, which is
	 * sent as is.
	 */
	String _number ="";
	String _operator ="";
	String _circle ="";
	String str ="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Has to run first: _get_plans, called from initializeLogic, needs sp, rn and the
		// listener.
		initialize(savedInstanceState);
		View _view = inflater.inflate(R.layout.fragment_data, container, false);
		
		g_services = (GridView) _view.findViewById(R.id.g_services);
		sp = getActivity().getSharedPreferences("data", Activity.MODE_PRIVATE);
		_number = sp.getString("number","");
		_operator = sp.getString("operator","");
		_circle = sp.getString("circle","");
		
		// Comes after the reads above because the request sends them; every new view sends the
		// request again.
		initializeLogic();
		return _view;
	}
	
	private void initialize(Bundle _savedInstanceState) {
		d_wait = new AlertDialog.Builder(getActivity());
		sp = getContext().getSharedPreferences("data", Activity.MODE_PRIVATE);
		rn = new RequestNetwork(getActivity());
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// A reply that comes after the screen is left finds no activity and is dropped.
				if (getActivity() == null) return;
				if ("getplans".equals(_tag)) {
					// A body that does not start with "{" is not parsed and shows the generic
					// message.
					if (_response.startsWith("{")) {
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
						// A true status goes on to the plans; otherwise the server's "message"
						// text is shown.
						if ((Boolean) map.get("status")) {
							JSONObject obj = null;
							
							try {
								// "results" is read as text and parsed again.
								// getJSONArray("romaing") throws when the key is missing or not an
								// array, which lands in the catch and returns, so obj is usable
								// below.
								JSONObject jsonObject = new JSONObject(_response);
								obj = new JSONObject(jsonObject.getString("results"));
								obj.getJSONArray("romaing");
							}catch(Exception e){
								SketchwareUtil.showMessage(getContext(), "Something went wrong");
								return;
							}
							
							
							// Serializing the untyped "romaing" value and reading it back with a
							// typed TypeToken gives a list of maps; numbers become Double, so 49
							// turns into "49.0" on the card.
							map1 = new Gson().fromJson(obj.toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
							str = new Gson().toJson(map1.get("romaing"));
							results = new Gson().fromJson(str, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							g_services.setAdapter(new G_servicesAdapter(results));
							((BaseAdapter)g_services.getAdapter()).notifyDataSetChanged();
						
						}
						else {
							SketchwareUtil.showMessage(getActivity().getApplicationContext(), map.get("message").toString());
						}
					}
					else {
						SketchwareUtil.showMessage(getActivity().getApplicationContext(), "Something wrong");
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Errors that arrive after the activity is gone are not shown.
				if (getActivity() == null) return;
				SketchwareUtil.showMessage(getContext(), _message);
			}
		};
	}
	
	private void initializeLogic() {
		_get_plans(_operator, _circle);
	}
	
	/**
	 * Each call makes a new field map. The parameters hide the _operator and _circle fields, but
	 * _number is the field. The POST goes to the stored "url" plus "getPlans" and is tagged
	 * "getplans" for the listener.
	 */
	public void _get_plans(final String _operator, final String _circle){
		fields = new HashMap<>();
		fields.put("app_token", sp.getString("app_token",""));
		fields.put("number", _number);
		fields.put("operator_id", _operator);
		fields.put("circle", _circle);
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url","").concat("getPlans"), "getplans", _rn_request_listener);
	}
	
	/**
	 * With true, shows a loader dialog that cannot be cancelled; with false, dismisses the dialog
	 * from the last call with true.
	 */
	public void _system_wait(final boolean _show) {
		if (_show) {
			View view = getLayoutInflater().inflate(R.layout.loader,null);
			d_wait.setView(view);
			d_wait.setCancelable(false);
			adv=d_wait.create();
			adv.show();
			// The same value is used for width and height, so the loader window is square, with a
			// transparent background.
			size = SketchwareUtil.getDip(getContext(),100);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(adv.getWindow().getAttributes());
			lp.width = (int) size;
			lp.height = (int) size;
			adv.getWindow().setAttributes(lp);
			adv.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		else {
			adv.dismiss();
		}
	}
	
	
	/**
	 * On OK with _kill set, the host activity finishes and restarts from its own intent with no
	 * transition animation.
	 */
	public void showAlert(final String _message, final String _title, final Boolean _kill) {
		AlertDialog.Builder alertDialog= new AlertDialog.Builder(this.getContext());
		
		alertDialog.setMessage(_message)
			.setTitle(_title)
			.setPositiveButton("OK", (dl, i) -> {
				if (_kill) {
					getActivity().finish();
					getActivity().overridePendingTransition(0, 0);
					getActivity().startActivity(getActivity().getIntent());
					getActivity().overridePendingTransition(0, 0);
				}
				dl.dismiss();
				
			});
		alertDialog.create().show();
	}
	
	
	/**
	 * Holds the caller's list by reference and draws one "rchr" card per entry.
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
			// The position serves as the id, so an id is only tied to an entry while the list is
			// unchanged.
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// Inflates only when no recycled cell is given; otherwise the old cell's views are
			// reused.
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
			
			// Set again on each bind, so the click uses the position shown now rather than one
			// from an earlier binding.
			cardview1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit is synchronous, so "amount" is saved before finish runs.
					sp.edit().putString("amount",_data.get(_position).get("rs").toString()).commit();
					getActivity().finish();
				}
			});
			
			imageView.setOnClickListener(__view -> {
				// A plan without a "desc" key has no description to show.
				if (_data.get(_position).containsKey("desc")) showAlert(_data.get(_position).get("desc").toString(),"Description",false);
			});
			
			
			// Absent keys clear the recycled cell's earlier text; the visibility toggles end with
			// l_layout visible.
			if (_position < _data.size()) {
				l_layout.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("rs")) {
					l_layout.setVisibility(View.VISIBLE);
					un_amt.setText(_data.get(_position).get("rs").toString());
				}
				else {
					un_amt.setText("");
				}
				l_layout.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("validity")) {
					l_layout.setVisibility(View.VISIBLE);
					validity.setText(_data.get(_position).get("validity").toString());
				}
				else {
					validity.setText("");
				}
				l_layout.setVisibility(View.GONE);
				if (_data.get(_position).containsKey("desc")) {
					l_layout.setVisibility(View.VISIBLE);
					un_plans.setText(_data.get(_position).get("desc").toString());
				}
				else {
					un_plans.setText("");
				}
			}
			
			l_layout.setVisibility(View.VISIBLE);
			
			return _view;
		}
	}
}
