/*
 * Shows the server's sign-up page in a WebView: the base URL from the "data" preferences plus
 * "signUp" loads while the WebView stays hidden behind a wait dialog. When a page finishes,
 * _hideDialog makes the WebView visible unless hasError is set, and hides the dialog half a second
 * later. Links with the upi: scheme go to an external app, every other link stays in the WebView,
 * and JavaScript alerts and confirms appear as native dialogs.
 */
package com.syveza.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Timer;
import java.util.TimerTask;

public class RegPageActivity extends AppCompatActivity {
	
	private Timer _timer = new Timer();
	
	private CoordinatorLayout _coordinator;
	private AppBarLayout _app_bar;
	private Toolbar _toolbar;
	private LinearLayout linear1;
	private LinearLayout l_wait;
	private LinearLayout l_error;
	private WebView webview1;
	private ImageView i_wait;
	private ProgressBar progressbar1;
	private ImageView imageview2;
	private SharedPreferences sp;
	private TimerTask delay;
	
	private String url = "";
	private AlertDialog.Builder d_wait;
	private AlertDialog adv;
	private double size = 0;
	/**
	 * Set by _showError; once true, finished pages no longer make the WebView visible.
	 */
	private boolean hasError = false;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.site);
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
		
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		l_wait = (LinearLayout) findViewById(R.id.l_wait);
		l_error = (LinearLayout) findViewById(R.id.l_error);
		webview1 = (WebView) findViewById(R.id.webview1);
		// Pages run JavaScript and see a fixed user-agent string in place of the device's default.
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setSupportZoom(true);
		webview1.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36");
		webview1.setWebViewClient(new WebViewClient());
		i_wait = (ImageView) findViewById(R.id.i_wait);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		d_wait = new AlertDialog.Builder(this);
		
		webview1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}
	
	private void initializeLogic() {
		l_error.setVisibility(View.GONE);
		// The client set here replaces the two set in initialize, since initializeLogic runs after
		// it, so only this client's callbacks are active.
		_myWebViewClient();
		
		String baseurl = sp.getString("url", "");
		// A base ending in "/api/" gives "/api/signUp", so the stored url has to end with its
		// separator.
		url = baseurl.concat("signUp");
		setTitle("Sign Up");
		
		webview1.loadUrl(url);
		// The page loads while hidden; onPageFinished reveals it.
		webview1.setVisibility(View.GONE);
		
		Glide.with(getApplicationContext())
				.load("file:///android_asset/wait.gif")
				.into(i_wait);
		
		// i_wait and progressbar1 move out of l_wait into the view five parents up; the casts to
		// FrameLayout.LayoutParams below need that ancestor to give FrameLayout parameters, and
		// gravity CENTER then centers each view. Both start hidden.
		l_wait.removeView(i_wait);
		(((ViewGroup) l_wait.getParent().getParent().getParent().getParent().getParent())).addView(i_wait);
		i_wait.setVisibility(View.GONE);
		
		((FrameLayout.LayoutParams) i_wait.getLayoutParams()).gravity = Gravity.CENTER;
		l_wait.removeView(progressbar1);
		(((ViewGroup) l_wait.getParent().getParent().getParent().getParent().getParent())).addView(progressbar1);
		progressbar1.setVisibility(View.GONE);
		
		((FrameLayout.LayoutParams) progressbar1.getLayoutParams()).gravity = Gravity.CENTER;
		// The wait dialog stays until the first page finishes loading.
		_system_wait(true);
		
		delay = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						
					}
				});
			}
		};
		_timer.schedule(delay, 0);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Each true call builds and shows a new loader dialog, sized in both dimensions to the getDip
	 * value for 100 on a transparent background; false hides the one in adv, so a true must come
	 * first.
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
			params.copyFrom(adv.getWindow().getAttributes());
			params.width = (int) size;
			params.height = (int) size;
			adv.getWindow().setAttributes(params);
			adv.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
		} else {
			// hide keeps the dialog in adv, so calling false again on an already hidden dialog is
			// harmless.
			adv.hide();
		}
	}
	
	
	public void _myWebViewClient() {
		
		// Set WebChromeClient to handle alerts and confirms
		webview1.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The page's script does not wait for OK, because the result is confirmed as soon
				// as the dialog is shown.
				new AlertDialog.Builder(view.getContext())
						.setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create()
						.show();
				// Confirm right after showing the alert
				result.confirm();
				// Returning true tells the WebView the alert was handled here, so it shows no
				// dialog of its own.
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Exactly one of confirm or cancel ends each dialog, through OK, Cancel or a
				// cancel, so the page's confirm() call always gets an answer.
				new AlertDialog.Builder(view.getContext())
						.setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm(); // Confirms the JS call
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel(); // Cancels the JS call
							}
						})
						.setOnCancelListener(dialog -> result.cancel()) // back or a tap outside cancels too
						.create()
						.show();
				return true; // Indicate handled confirmation
			}
		});
		
		// Set WebViewClient to handle URL loading and page events
		webview1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// upi: links go to an external app through ACTION_VIEW; with no app to handle them
				// a message is shown and the WebView stays where it was.
				if (url.startsWith("upi:")) {
					// Hand UPI links to an external app
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						SketchwareUtil.showMessage(getApplicationContext(), "No app found to open this link");
					}
					return true;
				}
				
				// Loading the URL here and returning true keeps navigation in this WebView instead
				// of an external browser.
				view.loadUrl(url); // Load URLs in the WebView
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for each finished page, so every navigation schedules another hide of the
				// wait dialog.
				_hideDialog();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		});
	}
	
	/**
	 * Reveals the WebView unless an error was flagged, then hides the wait dialog 500 ms later;
	 * the TimerTask runs on the timer's thread, so the dialog call is posted to the UI thread.
	 */
	public void _hideDialog() {
		if (!hasError) {
			webview1.setVisibility(View.VISIBLE);
		}
		
		delay = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_system_wait(false);
						
					}
				});
			}
		};
		_timer.schedule(delay, 500);
	}
	
	
	/**
	 * Hides the page, shows the error panel and sets hasError so later page loads stay hidden.
	 */
	public void _showError(final double _errorCode) {
		webview1.setVisibility(View.GONE);
		l_error.setVisibility(View.VISIBLE);
		hasError = true;
	}
	
	
}
