/*
 * Runs a two-step sign-in screen: a username and password POST returns an OTP token, the entered
 * OTP is then posted with that token, and a successful check stores an app token and opens the
 * home screen. Every request goes through one RequestNetwork and one listener that branches on the
 * tag ("login", "verify" or "socialLinks"). Each request opens a blocking wait dialog, and the
 * listener closes it when a response or error arrives. A stored non-empty app_token skips the form
 * entirely. The link buttons open addresses fetched from the server at start-up, and a login reply
 * can also route to a payment-waiting page.
 */
package com.syveza.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {
	
	/**
	 * Request parameters, rebuilt as a new map by each _req_ method before being handed to
	 * rn.setParams.
	 */
	private HashMap<String, Object> fields = new HashMap<>();
	/**
	 * Last parsed JSON reply, replaced by each response whose body starts with "{".
	 */
	private HashMap<String, Object> map = new HashMap<>();
	
	private LinearLayout l_main;
	private ImageView i_wait;
	private ProgressBar progressbar1;
	private ImageView i_logo;
	private LinearLayout l_login;
	private LinearLayout l_otp;
	private TextView textview1;
	private TextInputLayout til_username;
	private TextInputLayout til_password;
	private Button b_login;
	private TextView reg_button;
	private TextView pwd_button;
	private TextInputEditText e_username;
	private TextInputEditText e_password;
	private TextView textview2;
	private TextInputLayout textinputlayout3;
	private Button b_otp;
	private TextInputEditText e_otp;
	
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	private SharedPreferences sp;
	/**
	 * otp is the code cut from the login reply; otp_token ties the later verify call to that
	 * login.
	 */
	private String otp = "";
	private String otp_token = "";
	private String app_token = "";
	/**
	 * One intent is shared by every activity launch here, so an extra put on it, such as "page",
	 * stays set for later launches from this screen.
	 */
	private Intent intent = new Intent();
	private AlertDialog.Builder d_wait;
	private ImageButton whatsapp_btn;
	private ImageButton whatsapp_channel_btn;
	private ImageButton youtube_btn;
	private ImageButton playstore_btn;
	private String whatsapp_link;
	private String youtube_link;
	private String whatsapp_channel_link;
	private String playstore_link;
	private String user_id = "";
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.login);
		initialize(_savedInstanceState);
		initializeLogic();
		// initializeLogic may already have called _go and finish when a token is stored; this
		// check avoids fetching links and opening a wait dialog on a closing screen.
		if (!isFinishing()) _req_social_links();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		l_main = (LinearLayout) findViewById(R.id.l_main);
		i_wait = (ImageView) findViewById(R.id.i_wait);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		i_logo = (ImageView) findViewById(R.id.i_logo);
		l_login = (LinearLayout) findViewById(R.id.l_login);
		l_otp = (LinearLayout) findViewById(R.id.l_otp);
		textview1 = (TextView) findViewById(R.id.textview1);
		til_username = (TextInputLayout) findViewById(R.id.til_username);
		til_password = (TextInputLayout) findViewById(R.id.til_password);
		b_login = (Button) findViewById(R.id.b_login);
		reg_button = (TextView) findViewById(R.id.reg_button);
		pwd_button = (TextView) findViewById(R.id.pwd_button);
		e_username = (TextInputEditText) findViewById(R.id.e_username);
		e_password = (TextInputEditText) findViewById(R.id.e_password);
		textview2 = (TextView) findViewById(R.id.textview2);
		textinputlayout3 = (TextInputLayout) findViewById(R.id.textinputlayout3);
		b_otp = (Button) findViewById(R.id.b_otp);
		e_otp = (TextInputEditText) findViewById(R.id.e_otp);
		rn = new RequestNetwork(this);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		d_wait = new AlertDialog.Builder(this);
		whatsapp_btn = (ImageButton) findViewById(R.id.whatsapp_btn);
		whatsapp_channel_btn = (ImageButton) findViewById(R.id.whatsapp_channel_btn);
		youtube_btn = (ImageButton) findViewById(R.id.youtube_btn);
		playstore_btn = (ImageButton) findViewById(R.id.playstore_btn);
		
		// The links stay null until the socialLinks reply arrives, and openWebPage returns without
		// acting on null, so early taps do nothing.
		whatsapp_btn.setOnClickListener(_view -> openWebPage(whatsapp_link));
		
		whatsapp_channel_btn.setOnClickListener(_view -> openWebPage(whatsapp_channel_link));
		
		youtube_btn.setOnClickListener(_view -> openWebPage(youtube_link));
		
		playstore_btn.setOnClickListener(_view -> openWebPage(playstore_link));
		
		b_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The request is asynchronous, so the wait dialog opened next is already up when
				// the listener's _system_wait(false) closes it.
				_req_login(e_username.getText().toString(), e_password.getText().toString());
				_system_wait(true);
			}
		});
		
		reg_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), RegPageActivity.class);
				startActivity(intent);
			}
		});
		
		pwd_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), pwdActivity.class);
				startActivity(intent);
			}
		});
		
		b_otp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// otp_token comes from the last successful login reply; the OTP form stays hidden
				// until the verify reply decides which form to show.
				_req_verify(e_otp.getText().toString(), otp_token);
				l_otp.setVisibility(View.GONE);
				_system_wait(true);
			}
		});
		
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _tag = _param1;
				final String _response = _param2;
				final HashMap<String, Object> _responseHeaders = _param3;
				
				// Closes the dialog opened by the request that produced this reply, before
				// branching on the tag.
				_system_wait(false);
				if ("login".equals(_tag)) {
					// A body that is not JSON is shown as raw text instead of being parsed.
					if (_response.startsWith("{")) {
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>() {
						}.getType());
						if ((Boolean) map.get("status")) {
							// The OTP is taken from the last word of the server message
							otp = map.get("message").toString().substring(map.get("message").toString().lastIndexOf(" ") + 1, map.get("message").toString().length());
							otp_token = map.get("otp_token").toString();
							// With a message such as "Your OTP is 12345", the text after the last
							// space is "12345". A five-character result is filled into the OTP
							// field; otherwise the user is told the code was sent and must type
							// it.
							if (otp.length() == 5) {
								e_otp.setText(otp);
							}
							else {
								SketchwareUtil.showMessage(getApplicationContext(), "OTP Sent Successfully");
							}
							// Swaps the login form for the OTP form; b_otp hides the OTP form
							// again while verifying.
							l_login.setVisibility(View.GONE);
							l_otp.setVisibility(View.VISIBLE);
						}
						else {
							// A failed login whose user_status is "paywait" saves the user id and
							// opens SiteActivity on its payment-waiting page instead of staying on
							// the form.
							if (map.get("user_status").toString().equals("paywait")) {
								SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
								user_id = map.get("user_id").toString();
								sp.edit().putString("user_id", user_id).commit();
								intent.setClass(getApplicationContext(), SiteActivity.class);
								intent.putExtra("page", "paywait");
								startActivity(intent);
							}
							else {
								SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
							}
						}
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), _response);
					}
				}
				if ("verify".equals(_tag)) {
					if (_response.startsWith("{")) {
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>() {
						}.getType());
						// The saved app token is what lets initializeLogic skip this screen on the
						// next launch; is_tpin is stored alongside it as text.
						if ((Boolean) map.get("status")) {
							app_token = map.get("app_token").toString();
							sp.edit().putString("app_token", app_token).commit();
							sp.edit().putString("is_tpin", map.get("is_tpin").toString()).commit();
							SketchwareUtil.showMessage(getApplicationContext(), "Login Successfully");
							_go();
						}
						else {
							SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
							// A failed check returns to the login form with the password cleared,
							// so the user starts again from the first step.
							l_login.setVisibility(View.VISIBLE);
							e_password.setText("");
						}
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), _response);
						l_login.setVisibility(View.VISIBLE);
						e_password.setText("");
					}
				}
				if ("socialLinks".equals(_tag)) {
					if (_response.startsWith("{")) {
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>() {
						}.getType());
						Log.i("Json", String.valueOf(map));
						// Each link is kept in a field for the button listeners, and most are also
						// written to prefs.
						whatsapp_link = map.get("whatsapp_link").toString();
						sp.edit().putString("whatsapp_link", whatsapp_link).commit();
						youtube_link = map.get("youtube_link").toString();
						sp.edit().putString("youtube_link", youtube_link).commit();
						whatsapp_channel_link = map.get("whatsapp_channel_link").toString();
						
						playstore_link = map.get("playstore_link").toString();
						sp.edit().putString("playstore_link", playstore_link).commit();
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				final String _tag = _param1;
				final String _message = _param2;
				
				// Shows the tag and the error message on two lines, then closes the wait dialog.
				SketchwareUtil.showMessage(getApplicationContext(), _tag.concat("\n".concat(_message)));
				_system_wait(false);
			}
		};
	}
	
	private void initializeLogic() {
		// The wait image and the progress bar are moved out of l_main into its grandparent and
		// centred there, so they overlay the whole layout. The casts assume the grandparent hands
		// back FrameLayout.LayoutParams.
		Glide.with(getApplicationContext()).load("file:///android_asset/wait.gif").into(i_wait);
		l_main.removeView(i_wait);
		
		((ViewGroup)(l_main.getParent().getParent())).addView(i_wait);
		i_wait.setVisibility(View.GONE);
		((FrameLayout.LayoutParams) i_wait.getLayoutParams()).gravity = Gravity.CENTER;
		
		l_main.removeView(progressbar1);
		
		((ViewGroup)(l_main.getParent().getParent())).addView(progressbar1);
		progressbar1.setVisibility(View.GONE);
		((FrameLayout.LayoutParams) progressbar1.getLayoutParams()).gravity = Gravity.CENTER;
		// The OTP form starts hidden and appears only after a successful login reply.
		l_otp.setVisibility(View.GONE);
		_setColor(b_login, "#2196f3");
		_setColor(b_otp, "#2196f3");
		// A stored non-empty app token comes from an earlier successful verify, so the form is
		// skipped.
		if (!"".equals(sp.getString("app_token", ""))) {
			_go();
		}
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Login and verify both POST to the same userLogin endpoint and are told apart by their
	 * parameters and by the tag the listener branches on. The base address comes from the "url"
	 * pref, which is empty if unset.
	 */
	public void _req_login(final String _username, final String _password) {
		fields = new HashMap<>();
		fields.put("username", _username);
		fields.put("password", _password);
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("userLogin"), "login", _rn_request_listener);
	}
	
	public void _req_verify(final String _otp, final String _otp_token) {
		fields = new HashMap<>();
		fields.put("otp", _otp);
		fields.put("otp_token", _otp_token);
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("userLogin"), "verify", _rn_request_listener);
	}
	
	/**
	 * Sends an empty parameter map and opens the wait dialog itself, unlike the login and OTP
	 * calls, whose click handlers open it.
	 */
	public void _req_social_links() {
		fields = new HashMap<>();
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("socialLinks"), "socialLinks", _rn_request_listener);
		_system_wait(true);
	}
	
	
	/**
	 * finish removes this screen from the back stack, so Back from the home screen does not return
	 * to login.
	 */
	public void _go() {
		intent.setClass(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Multiplies the button background by the colour; the view must be a Button or the cast
	 * throws.
	 */
	public void _setColor(final View _view, final String _hex) {
		((Button)_view).getBackground().setColorFilter(Color.parseColor(_hex), PorterDuff.Mode.MULTIPLY);
	}
	
	public void openWebPage(String url) {
		if (url == null) return;
		Uri webpage = Uri.parse(url);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			webpage = Uri.parse("http://" + url);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		startActivity(intent);
	}
	/**
	 * adv is the dialog last shown by _system_wait, and size is the side length of its window.
	 */
	private AlertDialog adv;
	private double size=0.0;
	/**
	 * Each true call builds and shows a new dialog and overwrites adv, so a false call dismisses
	 * only the most recent one. A false call needs a true call to have run first.
	 */
	public void _system_wait (final boolean _visible) {
		  if(_visible){
		         final View inflate = getLayoutInflater().inflate(R.layout.loader, null);
		         d_wait.setView(inflate);
		         d_wait.setCancelable(false);
		         adv = d_wait.create();
		         adv.show();
		         // The window is made a square of side getDip(100) with a transparent background,
		         // so only the loader layout shows.
		         size =SketchwareUtil.getDip(getApplicationContext(),100);
		         final WindowManager.LayoutParams attr = new WindowManager.LayoutParams();
		         attr.copyFrom(adv.getWindow().getAttributes());
		         attr.width =(int) size;
		         attr.height = (int) size;
		         adv.getWindow().setAttributes(attr);
		         adv.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		     }else { 
		         adv.dismiss();
		     } 
	}
	
}
