/*
 * Feeds a fixed list of Fragments to a FragmentPagerAdapter, one page per entry, with the page
 * count and each page taken straight from that list.
 */
package com.evrovio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面ViewPager的适配器：首页加每个栏目一页
 */
public class MainListView extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragments;

	public MainListView(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

}
