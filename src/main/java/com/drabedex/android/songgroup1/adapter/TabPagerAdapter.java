/*
 * Serves a fixed list of fragments as the pages of a ViewPager, so page n is element n of the
 * list. The constructor attaches the adapter to the pager, so building it is enough to show the
 * pages.
 */
package com.drabedex.android.songgroup1.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Puts the fragments into the pager as its pages.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	ViewPager viewPager;
	List<Fragment> fragments;

	public TabPagerAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments) {
		super(fm);
		this.viewPager = viewPager;
		this.fragments = fragments;
		// The fields are set before this line because the pager may ask for getCount and getItem
		// as soon as it has the adapter.
		viewPager.setAdapter(this);
	}

	public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
		viewPager.addOnPageChangeListener(listener);
	}

	@Override
	public Fragment getItem(int position) {
		// The list is kept as given, not copied.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
