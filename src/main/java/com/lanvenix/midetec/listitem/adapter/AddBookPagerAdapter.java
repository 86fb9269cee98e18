package com.lanvenix.midetec.listitem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the add-book screen: page i is fragments[i], so the array order must match the order
 * of the tabs above the pager.
 */
public class AddBookPagerAdapter extends FragmentPagerAdapter {
	private final Fragment[] fragments;

	public AddBookPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		// A null array gives an empty pager instead of a NullPointerException in getCount.
		this.fragments = fragments == null ? new Fragment[0] : fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
		// the array's instance is handed out.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
