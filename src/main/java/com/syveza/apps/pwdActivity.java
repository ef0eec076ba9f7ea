/*
 * Loads one server page into a JavaScript-enabled WebView and keeps it hidden behind a wait dialog
 * until loading ends. The WebViewClient decides what shows at the end: the page if no error was
 * reported, otherwise the error layout. The dialog closes in both cases. hasError is the state the
 * two callbacks share; it is only set and never cleared.
 */
package com.syveza.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Forgot-password page shown in a WebView loaded from the stored base URL plus "forgotPassword",
 * with the wait dialog kept up until the page finishes (as RegPageActivity shows "signUp").
 */
public class pwdActivity extends AppCompatActivity {
	
	private Toolbar _toolbar;
	private LinearLayout l_wait;
	private LinearLayout l_error;
	private WebView webview1;
	private SharedPreferences sp;
	private AlertDialog.Builder d_wait;
	private AlertDialog adv;
	/**
	 * Set by onReceivedError and read when loading finishes, so a load that reported an error
	 * stays hidden.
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
		
		l_wait = (LinearLayout) findViewById(R.id.l_wait);
		l_error = (LinearLayout) findViewById(R.id.l_error);
		webview1 = (WebView) findViewById(R.id.webview1);
		webview1.getSettings().setJavaScriptEnabled(true);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		d_wait = new AlertDialog.Builder(this);
		
		webview1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// After an error the page stays hidden, leaving l_error visible.
				if (!hasError) {
					webview1.setVisibility(View.VISIBLE);
				}
				// Runs on every finish. Dismissing a dialog that is already dismissed does
				// nothing, so repeated finish callbacks, as with redirects, are harmless.
				_system_wait(false);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// This overload is called for failures of any resource the page requests, not only
				// the main document, so one failed image or script also hides the page.
				super.onReceivedError(view, request, error);
				webview1.setVisibility(View.GONE);
				l_error.setVisibility(View.VISIBLE);
				hasError = true;
			}
		});
	}
	
	private void initializeLogic() {
		setTitle("Forgot Password");
		// The wait dialog below stands in for l_wait's own spinner.
		l_wait.setVisibility(View.GONE);
		l_error.setVisibility(View.GONE);
		webview1.setVisibility(View.GONE);
		// "forgotPassword" is appended to the stored base with nothing between them, so the base
		// must end with its own separator.
		webview1.loadUrl(sp.getString("url", "").concat("forgotPassword"));
		// Shown after loadUrl returns. Loading is asynchronous and the WebViewClient callbacks
		// arrive later on the UI thread, so adv is set before onPageFinished dismisses it.
		_system_wait(true);
	}
	
	/**
	 * Each true call builds a new dialog, shows it, and stores it in adv; false dismisses only the
	 * newest, so calls must alternate.
	 */
	public void _system_wait(final boolean _visibility) {
		if (_visibility) {
			View view = getLayoutInflater().inflate(R.layout.loader, null);
			d_wait.setView(view);
			d_wait.setCancelable(false);
			adv = d_wait.create();
			adv.show();
			// A 100dp square, for example 262.5 pixels at density 2.625, cut to 262 by the int
			// casts below.
			double size = SketchwareUtil.getDip(getApplicationContext(), 100);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(adv.getWindow().getAttributes());
			params.width = (int) size;
			params.height = (int) size;
			adv.getWindow().setAttributes(params);
			adv.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			adv.dismiss();
		}
	}
}
