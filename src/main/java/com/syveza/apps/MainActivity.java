/*
 * Every step runs from onCreate in one pass. The version check outlives this screen: its thread
 * keeps running after finish(), and its toast uses the application context.
 */
package com.syveza.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * Launcher: stores the server address as "url", starts the sync notification service, checks the
 * published version in the background, and goes on to the login screen.
 */
public class MainActivity extends AppCompatActivity {
	
	private Toolbar _toolbar;
	private SharedPreferences sp;
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = (Toolbar) findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
	}
	
	private void initializeLogic() {
		setTitle(getString(R.string.app_name));
		// commit() is synchronous, so the address is stored before LoginActivity starts and reads
		// it.
		sp.edit().putString("url", getString(R.string.server_url)).commit();
		ContextCompat.startForegroundService(this, new Intent(this, NotificationService.class));
		// Only starts the thread and returns; the launch goes on without waiting for an answer.
		_checkVersion();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void _checkVersion() {
		// If the package lookup fails, installed stays empty, so any non-null published version
		// differs from it and the message shows.
		String installed = "";
		try {
			installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		final String _installed = installed;
		final String _packageName = getPackageName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String _latest = VersionChecker.getLatestVersion(_packageName);
				// A null result shows nothing. Any difference in text triggers the message, so
				// installed "1.2" against published "1.1" also reports an update.
				if (_latest != null && !_latest.equals(_installed)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SketchwareUtil.showMessage(getApplicationContext(), "Update available: version ".concat(_latest));
						}
					});
				}
			}
		}).start();
	}
}
