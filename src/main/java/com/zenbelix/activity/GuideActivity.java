/*
 * Shows four fixed guide pages in a ViewPager. The pages are inflated once and handed to the pager
 * by position. Tapping either the enter or the skip button opens MainActivity and closes this
 * screen.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

/**
 * 第一次运行时的引导页：左右翻看引导图，点击按钮进入主界面
 */
public class GuideActivity extends Activity {

	/** 引导页的View **/
	private ArrayList<View> mPageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		LayoutInflater inflater = getLayoutInflater();
		mPageViews = new ArrayList<View>();
		mPageViews.add(inflater.inflate(R.layout.viewpager_page1, null));
		mPageViews.add(inflater.inflate(R.layout.viewpager_page2, null));
		mPageViews.add(inflater.inflate(R.layout.viewpager_page3, null));
		mPageViews.add(inflater.inflate(R.layout.viewpager_page4, null));

		ViewPager guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return mPageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are their own keys, since instantiateItem returns the very view it added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the stored view rather than a new one. destroyItem removes it from the
				// pager but keeps it in the list, so it can be added again when the user swipes
				// back.
				container.addView(mPageViews.get(position));
				return mPageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		// 进入主界面（跳过也一样）
		OnClickListener gotoIndex = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, MainActivity.class);
				startActivity(intent);
				// finish takes the guide off the back stack, so Back in MainActivity does not
				// return here.
				finish();
			}
		};
		Button gotoButton = (Button) findViewById(R.id.button_gotoindex);
		gotoButton.setOnClickListener(gotoIndex);
		Button jumpButton = (Button) findViewById(R.id.button_jump);
		jumpButton.setOnClickListener(gotoIndex);
	}
}
