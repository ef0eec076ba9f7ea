/*
 * Hosts one page of the app's web service in a WebView. The page is picked by the "page" extra of
 * the launching intent, and its url is built from the base url and the token or user id kept in
 * shared preferences. onCreate binds the views, installs the WebView and Chrome clients, builds
 * the url, sets the title and shows a loader dialog that _hideDialog dismisses after a page
 * finishes. Page scripts reach native code through the WebInterface bridge, and the calls that act
 * on the app are refused while the flag set in onPageStarted marks the page as off the base host.
 * Results from the external driver app and the file picker come back through onActivityResult and
 * are passed to the page.
 */
package com.syveza.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SiteActivity extends AppCompatActivity {
	
	/**
	 * Shared by the startup task and every _hideDialog call; a Timer runs all its tasks in order
	 * on its one background thread.
	 */
	private Timer _timer = new Timer();
	
	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;
	private Toolbar _toolbar;
	
	private LinearLayout l_wait;
	private LinearLayout l_error;
	private WebView webview1;
	private ImageView i_wait;
	private ProgressBar progressbar1;
	private ImageView imageview2;
	
	private SharedPreferences sp;
	private AlertDialog.Builder d_wait;
    private AlertDialog adv;
	/**
	 * Holds only the most recently scheduled task, because _hideDialog replaces it, so onDestroy
	 * cancels just that one.
	 */
	private TimerTask delay;
	private Intent send = new Intent();
	private String url = "";
	/**
	 * Side length of the loader dialog in pixels, computed from 100 dp each time the dialog is
	 * shown.
	 */
	private double size = 0;
	/**
	 * Set by a load error and not cleared anywhere in this class, so later page finishes keep the
	 * WebView hidden.
	 */
	private boolean hasError = false;
	/**
	 * True while the current page's host differs from the stored base url's host; the bridge
	 * methods that act on the app check it first.
	 */
	private boolean outside = false;
	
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
		
		l_wait = (LinearLayout) findViewById(R.id.l_wait);
		l_error = (LinearLayout) findViewById(R.id.l_error);
		webview1 = (WebView) findViewById(R.id.webview1);
		// The bridge is added before any load, so every page, including off-host ones, can see
		// AndroidInterface; the outside flag is what limits its effects.
		webview1.addJavascriptInterface(new WebInterface(this), "AndroidInterface");	
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setGeolocationEnabled(true);
		webview1.getSettings().setSupportZoom(true);
		webview1.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36");
		webview1.getSettings().setAllowFileAccess(true);
		webview1.getSettings().setAllowFileAccessFromFileURLs(false);
		webview1.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webview1.setWebViewClient(new WebViewClient());
		i_wait = (ImageView) findViewById(R.id.i_wait);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		d_wait = new AlertDialog.Builder(this);
		// This client is replaced by _myWebViewClient, which initializeLogic installs right after.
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
		_myWebViewClient();
		// The launching intent must carry a "page" extra, because equals on a missing one throws.
		// paywait gets the user id and every other page gets the app token, e.g.
		// <base>paywait?user_id=<id> versus <base>userList?app_token=<token>.
		if (getIntent().getStringExtra("page").equals("paywait")){
			url = sp.getString("url", "").concat(getIntent().getStringExtra("page").concat("?user_id=".concat(sp.getString("user_id", ""))));
		}
		else{
			url = sp.getString("url", "").concat(getIntent().getStringExtra("page").concat("?app_token=".concat(sp.getString("app_token", ""))));
		}


		// Only sets the title; an unlisted page keeps the default title and the same url.
		switch (getIntent().getStringExtra("page")){
			case "newpanlist":
				setTitle("New PAN List");
				break;
			case "userList":
				setTitle("User List");
				break;
			case "userCreate":
				setTitle("User Create");
				break;
			case "mobileRecharge":
				setTitle("Mobile Recharge");
				break;
			case "dthRecharge":
				setTitle("Dth Recharge");
				break;
			case "addMoney":
				setTitle("Add Money");
				// Appends the whole url as its own callback, unencoded: <base>addMoney?app_token=T
				// becomes <base>addMoney?app_token=T&pg_callback=<base>addMoney?app_token=T.
				url = url.concat("&pg_callback=".concat(url));
				break;
			case "myAccount":
				setTitle("My Account");
				break;
			case "commission":
				setTitle("My Commission");
				break;
			case "raiseQuery":
				setTitle("Complaint Raise");
				break;
			case "helpDesk":
				setTitle("Help Desk");
				break;
			case "ekycpanNsdl":
				setTitle("e-KYC NSDL PAN Card");
				break;
			case "purchaseTokens":
				setTitle("Purchase Tokens");
				break;
			case "nsdlekycReports":
				setTitle("e-KYC NSDL Reports");
				break;
			case "referEarn":
				setTitle("Refer and Earn");
				break;
			case "paywait":
				setTitle("Paywait");
				break;
			case "bbpsPay":
				setTitle("Bharat Bill Payments");
				break;
			case "electricityBillPay":
				setTitle("Electricity BillPayments");
				break;
			default:
				break;
		}
		// The load starts while the WebView is then hidden; it stays hidden until _hideDialog
		// shows it after a page finishes with no error.
		webview1.loadUrl(url);
		webview1.setVisibility(View.GONE);
		// Moves the image and progress bar out of l_wait into the ancestor five parents up so they
		// can be centred over the whole screen; the FrameLayout.LayoutParams casts below need that
		// ancestor to be a FrameLayout.
		l_wait.removeView(i_wait);
		((ViewGroup)l_wait.getParent().getParent().getParent().getParent().getParent()).addView(i_wait);
		i_wait.setVisibility(View.GONE);
		((FrameLayout.LayoutParams)i_wait.getLayoutParams()).gravity = Gravity.CENTER;
		l_wait.removeView(progressbar1);
		((ViewGroup)l_wait.getParent().getParent().getParent().getParent().getParent()).addView(progressbar1);
		progressbar1.setVisibility(View.GONE);
		((FrameLayout.LayoutParams)progressbar1.getLayoutParams()).gravity = Gravity.CENTER;
		// Shows the non-cancelable loader; onPageFinished calls _hideDialog, which dismisses it
		// 500 ms later.
		_system_wait(true);
		delay = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(() -> {

				});
			}
		};
		_timer.schedule(delay, 0);
	}
	
	/**
	 * Request code for the driver app; its OK result is turned into an ekyc url for the page.
	 */
	private static int REQUEST_FOR_ACTIVITY_CODE_PAN = 1001;
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		if(requestcode == REQUEST_FOR_ACTIVITY_CODE_PAN && resultcode == RESULT_OK) {
		     	// The result must carry a "data" extra; it is Base64-encoded without line breaks,
		     	// then URL-encoded so it fits in one query parameter.
		     	byte[] result = Base64.encode(data.getStringExtra ("data").getBytes(), Base64.NO_WRAP);
		     String ekycUrl = sp.getString("url", "").concat("ekycpanNsdl?encrypted_data=".concat(Uri.encode(new String(result))));
		     // Runs
		     // javascript:try{open('<base>ekycpanNsdl?encrypted_data=...',true,'abc')}catch..., so
		     // the page's own script opens the url.
		     callJavaScript(webview1, "open", ekycUrl, true, "abc");
		  }
		if(requestcode == FILECHOOSER_RESULTCODE)
		{
			if (null == mUploadMessage) return;
			// A cancelled pick is answered with null; the callback is then cleared so
			// onShowFileChooser does not answer it a second time.
			if(resultcode == RESULT_OK) mUploadMessage.onReceiveValue(new Uri[] {data.getData()});
			else mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		delay.cancel();
	}

	/**
	 * Exposed to page scripts as AndroidInterface; WebView calls these methods on a background
	 * thread, not the UI thread.
	 */
	public class WebInterface {
		Context mContext;

		WebInterface(Context c) {
			mContext = c;
		}
		WebInterface() {

		}
		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
		@JavascriptInterface
		public int getAndroidVersion() {
			return android.os.Build.VERSION.SDK_INT;
		}
		@JavascriptInterface
		public void showAndroidVersion(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
		@JavascriptInterface
		public void checkDriver() {
			// Like the other calls here that act on the app, this does nothing while the page is
			// off the base host.
			if (outside) return;
			_checkDriver();
		}

		@JavascriptInterface
		public void runNsdlApp(String token, String pan_type) {
			if (outside) return;
			_runNsdlApp(token, pan_type);
		}

		@JavascriptInterface
		public void successTransaction() {
			if (outside) return;
			// The activity closes right after the toast.
			Toast.makeText(mContext, "Your Account Activation Successfully", Toast.LENGTH_SHORT).show();
			((Activity) mContext).finish();
		}
		@JavascriptInterface
		public void shareImage(String base64Image) {
			if (outside) return;
			// Convert the Base64-encoded image string to a Bitmap
			byte[] imageBytes = Base64.decode(base64Image.replace("data:image/png;base64,", ""), Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

			// Create an intent to share the image
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, getBitmapUri(bitmap));
			startActivity(Intent.createChooser(shareIntent, "Share QR Code"));
		}

		/**
		 * Saves the bitmap to the shared image store under the title QR_Code and returns the Uri
		 * of that entry, which the share intent passes as its stream.
		 */
		private Uri getBitmapUri(Bitmap bitmap) {
			// Insert the Bitmap into the MediaStore and return its Uri
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "QR_Code", null);
			return Uri.parse(path);
		}
	}
	
	
	/**
	 * Each true call builds a fresh dialog from the shared builder and keeps it in adv; false
	 * dismisses whichever dialog adv holds, so a show must come first.
	 */
	public void _system_wait (final boolean _visible) {
		if (_visible) {
					View inflate = getLayoutInflater().inflate(R.layout.loader, null);
					d_wait.setView(inflate);
					d_wait.setCancelable(false);
					adv = d_wait.create();
					adv.show();
					// Shrinks the dialog window to a 100 dp square with a transparent background
					// so only the loader layout is visible.
					size = SketchwareUtil.getDip(getApplicationContext(), 100);
		    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		    params.copyFrom(adv.getWindow().getAttributes());
		    
		    params.width = (int)size;
		    params.height = (int)size;
		    adv.getWindow().setAttributes(params);
		    adv.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
				}
		else {
			
					adv.dismiss();
				}
	}
	
	
	public void  _myWebViewClient() {
WebViewClient webViewClient = new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			 // Logs only the last path segment with its query cut off: a url ending in
			 // /paywait?user_id=5 logs paywait.
			 String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
			 // Keep the query string (it carries the app token) out of the log
			 int queryStart = filename.indexOf('?');
			 if (queryStart >= 0) filename = filename.substring(0, queryStart);
			 Log.i("File Name", filename);
			 // These schemes and the listed host open in an external app, and any other url loads
			 // in this WebView; returning true in both cases keeps WebView from handling the
			 // navigation itself.
			 if(url.startsWith("upi:")||url.startsWith("whatsapp:")|| url.startsWith("wa.me:")||(url.contains("sso-nsdl-ekyc-app.pages.dev"))||(url.contains("https://sso-nsdl-ekyc-app.pages.dev"))){
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "No app found to open this link", Toast.LENGTH_SHORT).show();
				}
				
			}
			else{
				webView.loadUrl(url);
			}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				// The JavaScript bridge acts only for pages of the app's own server
				outside = !Uri.parse(sp.getString("url", "")).getHost().equals(Uri.parse(url).getHost());
				super.onPageStarted(webView, url, favicon);
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				// Runs for every finished page, so each navigation schedules another dismiss of
				// the same dialog.
				_hideDialog();
				super.onPageFinished(webView, url);  
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Same effect as _showError.
				webview1.setVisibility(View.GONE);
				l_error.setVisibility(View.VISIBLE);
				hasError = true;
			}
		};
		// Set the webviewClient
		webview1.setWebViewClient(webViewClient);
		
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants location to every origin without remembering the grant.
				callback.invoke(origin, true, false);
			}
			public boolean onJsAlert(WebView view, String url, String message,
					final android.webkit.JsResult result) {
				
				new AlertDialog.Builder(view.getContext())
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton("OK",
				
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
				
				// Confirms at once, so the page's script resumes while the dialog is still shown;
				// the OK button only closes it.
				result.confirm();
				return true;
			};
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final android.webkit.JsResult result) {
				
				new AlertDialog.Builder(view.getContext())
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
				
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton(android.R.string.cancel,
				
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setOnCancelListener(dialog -> result.cancel()).create().show();
				
				return true;
			};
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
			{
				// Any callback still pending is answered with null first, so each callback gets
				// exactly one reply.
				if(mUploadMessage != null) mUploadMessage.onReceiveValue(null);
				mUploadMessage = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				// Accepts any file type; the pick returns to onActivityResult under
				// FILECHOOSER_RESULTCODE.
				startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
				return true;
			}
		};
		// Setting the WebChromeClient
		webview1.setWebChromeClient(webChromeClient);
		
		
	}
	
	
	/**
	 * Must differ from REQUEST_FOR_ACTIVITY_CODE_PAN, because onActivityResult tells the two
	 * results apart by this code.
	 */
	private static final int FILECHOOSER_RESULTCODE   = 1;
	private ValueCallback<Uri[]> mUploadMessage;
	
	
	public void _hideDialog () {
		// After a load error the WebView stays hidden behind the error panel.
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
		// Dismisses the loader half a second later, going through runOnUiThread because Timer
		// tasks run on the timer's own thread.
		_timer.schedule(delay, 500);
	}
	
	
	public void _showError (final double _errorCode) {
		webview1.setVisibility(View.GONE);
		l_error.setVisibility(View.VISIBLE);
		hasError = true;
	}
	
	/**
	 * True only when the package has a launch intent and that intent resolves to at least one
	 * activity.
	 */
	public static boolean isPackageInstalled(@NonNull Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent == null) {
		return false;
		}
		final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfoList.size() > 0;
	}
	
	/**
	 * Opens the driver app's store page with ACTION_VIEW.
	 */
	public void _getpanservicedriver() {
		Intent intent1 = new Intent(Intent.ACTION_VIEW);
		intent1.putExtra(Intent.EXTRA_SUBJECT, "PAN Service Driver");
		intent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.nsdl.panservicedriver"));
		startActivity(intent1);
	}
	
	
	public void _getpanserviceagency() {
		Intent intent1 = new Intent(Intent.ACTION_VIEW);
		intent1.putExtra(Intent.EXTRA_SUBJECT, "PAN Service Agency APP");
		intent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=protean.assisted.ekyc"));
		startActivity(intent1);
	}
	private static String encrypted_data = "No";
	
	/**
	 * The driver app is checked before the agency app, so when both are missing only the driver's
	 * store page opens. With both installed, it starts the driver's main activity by class name,
	 * passing pan_type, the token and show_receipt, and the result comes back under
	 * REQUEST_FOR_ACTIVITY_CODE_PAN.
	 */
	public void _runNsdlApp(String token, String pan_type) {
		final String panPackage = "com.nsdl.panservicedriver";
		final String ekycPackage = "protean.assisted.ekyc";
		if (isPackageInstalled(this, panPackage) ) {
				if((isPackageInstalled(this,ekycPackage))) {
                    Intent intent1 = new Intent(String.valueOf(this));
                    intent1.setClassName("com.nsdl.panservicedriver", "com.nsdl.panservicedriver.MainActivity");
                    intent1.putExtra("type", pan_type);
                    intent1.putExtra("authorization", token);
                    intent1.putExtra("show_receipt", true);
                    startActivityForResult(intent1, REQUEST_FOR_ACTIVITY_CODE_PAN);
                }
			
			
			else{
				
				Toast.makeText(this, "Install PAN Service Agency APP", Toast.LENGTH_SHORT).show();
				_getpanserviceagency();
			}
			
		}
		else {
			Toast.makeText(this, "Install PAN Service Driver", Toast.LENGTH_SHORT).show();
			_getpanservicedriver();
		}
			
		
	}
	
	/**
	 * Starts HomeActivity on top without finishing this activity, reusing the send intent on every
	 * call.
	 */
	public void _autoback() {
		send.setClass(SiteActivity.this, HomeActivity.class);
		startActivity(send);
	}
	
	/**
	 * Checks the same two packages as _runNsdlApp; when one is missing, it goes to HomeActivity
	 * and then opens that app's store page.
	 */
	public void _checkDriver () {
		final String panPackage = "com.nsdl.panservicedriver";
		final String ekycPackage = "protean.assisted.ekyc";
		
		if (isPackageInstalled(this, panPackage) ) {
			
				if(( isPackageInstalled(this,ekycPackage))) {
					Toast.makeText(this, "PAN Service Driver Started..", Toast.LENGTH_SHORT).show();
				}
				else{
					
					Toast.makeText(this, "Install PAN Service Agency APP", Toast.LENGTH_SHORT).show();
					_autoback();
					_getpanserviceagency();
				}
			}
			
		 else{
			Toast.makeText(this, "Install PAN Service Driver", Toast.LENGTH_SHORT).show();
			_autoback();
			_getpanservicedriver();
		}
	}
	
	/**
	 * String arguments are wrapped in single quotes with ' escaped; other values are added
	 * unquoted through toString. % becomes %25 because javascript: urls are URL-decoded before
	 * they run. Example: ("open", "a'b", true) gives
	 * javascript:try{open('a\'b',true)}catch(error){console.error(error.message);}.
	 */
	private void callJavaScript(WebView webView, String methodName, Object... params) {
		final StringBuilder argsString = new StringBuilder();
		
		for (int i = 0; i < params.length; i++) {
			argsString.append(i > 0 ? "," : "").append(params[i] instanceof String ? "'" : "").append(params[i].toString().replace("'", "\\'").replace("%", "%25")).append(params[i] instanceof String ? "'" : "");
		}
		
		final StringBuilder jsUrl = new StringBuilder("javascript:try{")
		.append(methodName)
		.append("(")
		.append(argsString)
		.append(")}catch(error){console.error(error.message);}");
		
		// An error in the called function is logged to the page console instead of being thrown.
		webView.loadUrl(jsUrl.toString());
	}
}
