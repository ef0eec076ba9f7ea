/*
 * Builds a four-tab pager. initializeLogic first copies three intent extras into the shared "data"
 * preferences, then sets a PlanFragmentAdapter and links the tab strip to the pager. The fragments
 * read their inputs from preferences rather than from arguments, so the values this screen last
 * wrote are what every tab sees.
 */
package com.syveza.apps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.syveza.apps.fragments.data;
import com.syveza.apps.fragments.international;
import com.syveza.apps.fragments.top_up;
import com.syveza.apps.fragments.unlimited;

/**
 * Plans screen for a mobile recharge: stores the number, operator and circle it was opened with
 * in the "data" preferences, where the four plan fragments read them, and shows the fragments in
 * tabs. A plan tapped in a tab stores "amount" and finishes this screen.
 */
public class plan extends AppCompatActivity {
	
	private CoordinatorLayout _coordinator;
	private AppBarLayout _app_bar;
	private Toolbar _toolbar;
	private TabLayout tablayout1;
	private ViewPager viewpager1;
	
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.plan);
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
			public void onClick(View _v) {
				onBackPressed();
			}
		});
		
		tablayout1 = (TabLayout) findViewById(R.id.tablayout1);
		viewpager1 = (ViewPager) findViewById(R.id.viewpager1);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
	}
	
	/**
	 * A missing extra is passed to putString as null, which removes that key instead of storing a
	 * value, so a fragment then sees its default.
	 */
	private void initializeLogic() {
		setTitle("Browse Plans");
		// The fragments read these in onCreateView, so they are committed before the pager is
		// given its adapter.
		sp.edit().putString("number", getIntent().getStringExtra("number"))
		  .putString("operator", getIntent().getStringExtra("operator"))
		  .putString("circle", getIntent().getStringExtra("circle"))
		  .commit();
		// Set only after the commit above has returned, so no fragment is created before the
		// values are stored.
		viewpager1.setAdapter(new PlanFragmentAdapter(getSupportFragmentManager()));
		// Takes the tab titles from getPageTitle and keeps tab selection and page swipes in step.
		tablayout1.setupWithViewPager(viewpager1);
	}
	
	/**
	 * FragmentPagerAdapter keeps every fragment it creates in the fragment manager, detaching
	 * rather than removing off-screen ones. It asks getItem only for a position it has not created
	 * yet, so each tab's fragment is built once per manager.
	 */
	public class PlanFragmentAdapter extends FragmentPagerAdapter {
		
		public PlanFragmentAdapter(FragmentManager _manager) {
			// With this behaviour only the visible tab's fragment reaches RESUMED, and the
			// neighbours held by the pager stay STARTED. Work done in onResume therefore runs only
			// for the tab on screen.
			super(_manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}
		
		@Override
		public int getCount() {
			// Must agree with the branches below; any index of 3 or more falls to the last branch.
			return 4;
		}
		
		@Override
		public CharSequence getPageTitle(int _position) {
			if (_position == 0) {
				return "Data";
			}
			if (_position == 1) {
				return "Top Up";
			}
			if (_position == 2) {
				return "Unlimited";
			}
			// Position 3, and any higher index, ends here.
			return "International";
		}
		
		@Override
		public Fragment getItem(int _position) {
			if (_position == 0) {
				return new data();
			}
			if (_position == 1) {
				return new top_up();
			}
			if (_position == 2) {
				return new unlimited();
			}
			return new international();
		}
	}
}
