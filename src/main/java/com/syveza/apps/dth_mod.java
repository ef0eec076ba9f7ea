/*
 * Shows five operator rows, and each row's click goes through _pick. _pick saves the operator
 * name, reads the row's logo resource into a byte array with _readLogo, starts dth_mod2 with those
 * bytes, and finishes. Because the picker finishes, going back from dth_mod2 skips it.
 */
package com.syveza.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DTH operator picker: tapping an operator stores its name as "dth_name" in the "data"
 * preferences and opens dth_mod2 with the operator's logo as PNG bytes in the extra "image".
 */
public class dth_mod extends AppCompatActivity {
	
	private CoordinatorLayout _coordinator;
	private AppBarLayout _app_bar;
	private Toolbar _toolbar;
	private LinearLayout l_airtel;
	private LinearLayout l_dishtv;
	private LinearLayout l_sundirect;
	private LinearLayout l_tatasky;
	private LinearLayout l_videocon;
	
	private SharedPreferences sp;
	/**
	 * One intent is reused across picks, but each pick finishes the screen, so it is used only
	 * once.
	 */
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.dth_mod);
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
		_toolbar.setNavigationOnClickListener(_v -> onBackPressed());
		
		l_airtel = (LinearLayout) findViewById(R.id.l_airtel);
		l_dishtv = (LinearLayout) findViewById(R.id.l_dishtv);
		l_sundirect = (LinearLayout) findViewById(R.id.l_sundirect);
		l_tatasky = (LinearLayout) findViewById(R.id.l_tatasky);
		l_videocon = (LinearLayout) findViewById(R.id.l_videocon);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		// The names are the ones dth_mod2 maps to operator ids and plan codes.
		l_airtel.setOnClickListener(_v -> _pick("Airtel Dth", R.drawable.dth_airtel));
		l_dishtv.setOnClickListener(_v -> _pick("Dish TV", R.drawable.dth_dishtv));
		l_sundirect.setOnClickListener(_v -> _pick("Sun Direct", R.drawable.dth_sundirect));
		l_tatasky.setOnClickListener(_v -> _pick("Tata Sky", R.drawable.dth_tatasky));
		l_videocon.setOnClickListener(_v -> _pick("Videocon", R.drawable.dth_videocon));
	}
	
	private void initializeLogic() {
		setTitle("Select DTH Operator");
	}
	
	public void _pick(final String _name, final int _logo) {
		// commit() writes synchronously, so dth_mod2 can read "dth_name" as soon as it starts.
		sp.edit().putString("dth_name", _name).commit();
		intent.setClass(getApplicationContext(), dth_mod2.class);
		// The logo is read here on the UI thread, before the start request is made.
		intent.putExtra("image", _readLogo(_logo));
		startActivity(intent);
		// After this, the back arrow on dth_mod2 returns to whichever screen opened the picker.
		// dth_mod2's dropdown starts a fresh picker instead.
		finish();
	}
	
	/**
	 * The logo file's PNG bytes, which dth_mod2 decodes with BitmapFactory.
	 */
	public byte[] _readLogo(final int _logo) {
		// Collects the stream in memory; the try-with-resources block closes the input stream
		// after both normal and failing reads.
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		try (InputStream _in = getResources().openRawResource(_logo)) {
			// Reads up to 4096 bytes per pass. A 10,000-byte file takes reads of 4096, 4096 and
			// 1808 bytes before read returns -1.
			byte[] _buf = new byte[4096];
			int _n;
			while ((_n = _in.read(_buf)) != -1) {
				_out.write(_buf, 0, _n);
			}
		} catch (IOException _e) {
			// After a read failure the bytes gathered so far, possibly none, are still returned,
			// so dth_mod2 can receive a truncated or empty image.
			SketchwareUtil.showMessage(getApplicationContext(), _e.getMessage());
		}
		return _out.toByteArray();
	}
}
