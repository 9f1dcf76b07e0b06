/*
 * Hosts a four-tab screen. Each tab click runs switchTab, which recolors the tab bar, hides every
 * fragment already created and adds or shows the chosen one, all in one transaction. Fragments are
 * created on first selection and tagged "0" to "3", and initViews reads those tags back after a
 * recreation so the same instances are reused. onCreate must run findViews before initViews,
 * because initViews selects tab 0 and touches the tab views. The back key needs two presses within
 * two seconds, tracked by static flags and a Timer, before the application's exitApp ends the
 * process.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.fragment.FragmentPage2;
import com.drabedex.android.songgroup1.fragment.FragmentPage3;
import com.drabedex.android.songgroup1.fragment.FragmentPage4;
import com.drabedex.android.songgroup1.fragment.FragmentPageMe;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AbsCommonActivity implements
		View.OnClickListener {
	Context context;

	LinearLayout tabLayout1;
	LinearLayout tabLayout2;

	LinearLayout tabLayout3;
	LinearLayout tabLayout4;

	TextView tabText1;
	TextView tabText2;
	TextView tabText3;
	TextView tabText4;
	ImageView tabIcon1;
	ImageView tabIcon2;
	ImageView tabIcon3;
	ImageView tabIcon4;

	FragmentPage2 page2Fragment;
	FragmentPageMe meFragment;
	FragmentPage3 page3Fragment;
	FragmentPage4 page4Fragment;
	private FragmentManager fragmentManager;
	ImageButton searchButton;
	private Intent pendingIntent;

	/**
	 * Static, so the flag is shared by every instance of this activity and survives recreation; it
	 * is true between a first back press and the timer reset two seconds later.
	 */
	static Boolean hasPressedBackOnce = false;
	static Boolean exitScheduled = false;
	/**
	 * One Timer runs all reset tasks on its own background thread, so the flags are written off
	 * the main thread.
	 */
	Timer exitTimer = new Timer();
	/**
	 * Template for the reset; in this class it is never scheduled itself, only called by the
	 * wrapper tasks that onKeyDown creates.
	 */
	TimerTask exitTimerTask = new TimerTask() {
		public void run() {
			hasPressedBackOnce = false;
			exitScheduled = true;
		}
	};

	/**
	 * Selects tab index 0 to 3; any other value leaves all tabs in the default color and all
	 * fragments hidden, yet still commits. Example: index 2 resets all four tabs, hides the
	 * created fragments and highlights tabText3, then adds page3Fragment under tag "2" the first
	 * time or shows it later.
	 */
	private void switchTab(int index) {
		// Resetting first means only the chosen tab ends up highlighted.
		resetTabColors();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Hiding everything in the same transaction before showing one keeps a single fragment
		// visible after commit for a valid index.
		hideAllFragments(ft);
		switch (index) {
		case 0:
			tabText1.setTextColor(getResources().getColor(R.color.yellow1));
			// getBitmapDrawable can return null, and then the icon falls back to the plain
			// resource.
			BitmapDrawable dra = AppUtils.getBitmapDrawable(
					context, R.drawable.tab_top_selector1);
			if (dra == null) {
				tabIcon1.setBackgroundResource(R.drawable.tab_top_selector1);
			} else {
				tabIcon1.setBackgroundDrawable(dra);
			}
			// Tab 0 maps to page4Fragment with tag "0"; the tag must match the lookup in
			// initViews, or a recreation adds a second copy.
			if (page4Fragment == null) {
				page4Fragment = new FragmentPage4();
				ft.add(R.id.fragmentRootLayout, page4Fragment, "0");
			} else {
				ft.show(page4Fragment);
			}
			break;
		case 1:
			tabText2.setTextColor(getResources().getColor(R.color.yellow1));
			BitmapDrawable dra2 = AppUtils.getBitmapDrawable(
					context, R.drawable.tab_top_selector4);
			if (dra2 == null) {
				tabIcon2.setBackgroundResource(R.drawable.tab_top_selector4);
			} else {
				tabIcon2.setBackgroundDrawable(dra2);
			}

			if (page2Fragment == null) {
				page2Fragment = new FragmentPage2();
				ft.add(R.id.fragmentRootLayout, page2Fragment, "1");
			} else {
				ft.show(page2Fragment);
			}
			break;
		case 2:
			tabText3.setTextColor(getResources().getColor(R.color.yellow1));
			BitmapDrawable dra3 = AppUtils.getBitmapDrawable(
					context, R.drawable.tab_top_selector2);
			if (dra3 == null) {
				tabIcon3.setBackgroundResource(R.drawable.tab_top_selector2);
			} else {
				tabIcon3.setBackgroundDrawable(dra3);
			}

			if (page3Fragment == null) {
				page3Fragment = new FragmentPage3();
				ft.add(R.id.fragmentRootLayout, page3Fragment, "2");
			} else {
				ft.show(page3Fragment);
			}

			// Refresh runs only when getDataView returns non-null, so a page whose data view does
			// not exist yet is not refreshed here.
			if (page3Fragment != null && page3Fragment.getDataView() != null) {
				page3Fragment.refreshData();
			}
			break;
		case 3:
			tabText4.setTextColor(getResources().getColor(R.color.yellow1));

			BitmapDrawable dra4 = AppUtils.getBitmapDrawable(
					context, R.drawable.tab_top_selector3);
			if (dra4 == null) {
				tabIcon4.setBackgroundResource(R.drawable.tab_top_selector3);
			} else {
				tabIcon4.setBackgroundDrawable(dra4);
			}

			if (meFragment == null) {
				meFragment = new FragmentPageMe();
				ft.add(R.id.fragmentRootLayout, meFragment, "3");
			} else {
				ft.show(meFragment);
			}
			break;
		}
		// commitAllowingStateLoss does not throw if the activity state is already saved, but a
		// change made then may be lost on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Hides only fragments already created; null ones were never added to the manager.
	 */
	private void hideAllFragments(FragmentTransaction ft) {
		if (page4Fragment != null) {
			ft.hide(page4Fragment);
		}
		if (page2Fragment != null) {
			ft.hide(page2Fragment);
		}
		if (meFragment != null) {
			ft.hide(meFragment);
		}
		if (page3Fragment != null) {
			ft.hide(page3Fragment);
		}

	}

	/**
	 * Puts every tab back to the unselected font color and its unselected icon; switchTab then
	 * overrides the chosen one.
	 */
	private void resetTabColors() {
		tabText1.setTextColor(getResources().getColor(R.color.bottom_font));
		tabText2.setTextColor(getResources().getColor(R.color.bottom_font));
		tabText3.setTextColor(getResources().getColor(R.color.bottom_font));
		tabText4.setTextColor(getResources().getColor(R.color.bottom_font));

		tabIcon1.setBackgroundResource(R.drawable.tab_top_selector0);
		tabIcon2.setBackgroundResource(R.drawable.tab_top_selector7);
		tabIcon3.setBackgroundResource(R.drawable.tab_top_selector5);
		tabIcon4.setBackgroundResource(R.drawable.tab_top_selector6);

	}

	@Override
	protected void findViews() {
		tabLayout1 = (LinearLayout) findViewById(R.id.tabLayout1);
		tabLayout2 = (LinearLayout) findViewById(R.id.tabLayout2);
		tabLayout4 = (LinearLayout) findViewById(R.id.tabLayout4);
		tabLayout3 = (LinearLayout) findViewById(R.id.tabLayout3);

		tabText1 = (TextView) findViewById(R.id.tabText1);
		tabText2 = (TextView) findViewById(R.id.tabText2);
		tabText3 = (TextView) findViewById(R.id.tabText3);
		tabText4 = (TextView) findViewById(R.id.tabText4);

		tabIcon1 = (ImageView) findViewById(R.id.tabIcon1);
		tabIcon2 = (ImageView) findViewById(R.id.tabIcon2);
		tabIcon3 = (ImageView) findViewById(R.id.tabIcon3);
		tabIcon4 = (ImageView) findViewById(R.id.tabIcon4);
		searchButton = (ImageButton) findViewById(R.id.searchButton);
	}

	@Override
	protected void initViews() {
		// The fragment manager must be set before switchTab, which begins a transaction on it.
		fragmentManager = this.getSupportFragmentManager();
		// After a recreation the tabs' fragments come back with the saved state: they are taken
		// back by their tags, so that switchTab shows or hides them instead of adding new ones.
		page4Fragment = (FragmentPage4) fragmentManager.findFragmentByTag("0");
		page2Fragment = (FragmentPage2) fragmentManager.findFragmentByTag("1");
		page3Fragment = (FragmentPage3) fragmentManager.findFragmentByTag("2");
		meFragment = (FragmentPageMe) fragmentManager.findFragmentByTag("3");
		// Tab 0 is the start page; on first launch this also adds its fragment.
		switchTab(0);
		initPush();
	}

	@Override
	protected void bindListeners() {
		// All five views share this activity's onClick, which dispatches by identity.
		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);
		tabLayout4.setOnClickListener(this);
		tabLayout3.setOnClickListener(this);
		searchButton.setOnClickListener(this);

	}

	void initPush() {
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.onAppStart();
		pushAgent.enable();
	}

	@Override
	public void onClick(View v) {
		// Every tab click makes the search button visible again before switching.
		if (v.equals(tabLayout1)) {
			searchButton.setVisibility(View.VISIBLE);
			switchTab(0);
		} else if (v.equals(tabLayout2)) {
			searchButton.setVisibility(View.VISIBLE);
			switchTab(1);
		} else if (v.equals(tabLayout3)) {
			searchButton.setVisibility(View.VISIBLE);
			switchTab(2);
		} else if (v.equals(tabLayout4)) {
			searchButton.setVisibility(View.VISIBLE);
			switchTab(3);
		} else if (v.equals(searchButton)) {
			startActivity(new Intent(context, SearchActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// context must be set before findViews and initViews, since switchTab passes it to
		// getBitmapDrawable.
		context = this;
		findViews();
		initViews();
		bindListeners();
	}

	/**
	 * Back has to be pressed twice to leave the app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		// A repeat count of 0 ignores auto-repeat events from a held key, so holding back does not
		// count as a second press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// First press arms the flag and schedules a reset two seconds out; a second press
			// before the reset runs exits.
			if (hasPressedBackOnce == false) {
				hasPressedBackOnce = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

				// A TimerTask can be scheduled only once, and a second schedule throws
				// IllegalStateException. So each first press schedules a new task that runs
				// exitTimerTask's reset.
				exitTimer.schedule(new TimerTask() {
					public void run() {
						exitTimerTask.run();
					}
				}, 2 * 1000);

			} else {
				// exitApp stops services and calls System.exit, so nothing after this runs.
				MyApplication.getInstance().exitApp();
			}
		} else {
			// Keys other than a fresh back press keep the default behaviour.
			isHandle = super.onKeyDown(keyCode, event);
		}

		return isHandle;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		pendingIntent = intent;
	}

	@Override
	protected void onResume() {
		if (pendingIntent != null) {

			pendingIntent = null;
		}
		super.onResume();
	}

}
