/*
 * Shows one pager page per advert, each loading the advert's image URL through Universal Image
 * Loader with the start picture as placeholder. The enter or skip button opens MainActivity. The
 * page count comes from the AdvNum extra and the images from the AdvContent list, so the list must
 * hold at least AdvNum entries.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evrovio.entity.Advert;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 启动广告页：每条广告一页显示其图片，点击按钮进入主界面。
 * The launching intent carries "AdvNum" (int) and "AdvContent" (ArrayList<Advert>).
 */
public class GuideAdvertActivity extends Activity {

	/** 广告条数 **/
	private int mAdvNum;
	/** 广告内容 **/
	private ArrayList<Advert> mAdverts;
	/* 下载器 */
	private ImageLoader imageLoader;
	/* 配置器 */
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Without the extra the count is 0 and the pager shows no pages.
		mAdvNum = getIntent().getIntExtra("AdvNum", 0);
		// Unchecked cast: the extra must be a serialized ArrayList of Advert.
		mAdverts = (ArrayList<Advert>) getIntent().getSerializableExtra("AdvContent");

		/** 第1步：配置ImageLoader **/
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		/*** 设置图片缓存显示属性类 **/
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.start).showImageOnFail(R.drawable.start).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		/** 第2步：初始化ImageLoader **/
		ImageLoader.getInstance().init(configuration);
		// init must run before displayImage is used; getInstance returns the same singleton that
		// was just initialised.
		imageLoader = ImageLoader.getInstance();

		ViewPager guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// Uses the count extra, not mAdverts.size(): AdvNum 3 asks for positions 0 to 2 of
				// the list.
				return mAdvNum;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new page view is inflated for each position, so a destroyed page is rebuilt
				// and its image loaded again, from the memory or disk cache that the options turn
				// on.
				View view = LayoutInflater.from(GuideAdvertActivity.this).inflate(R.layout.guide_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.guide_image);
				// The start drawable shows while the image loads and if it fails. Bitmaps are
				// decoded in RGB_565 and scaled down by a whole-number factor.
				imageLoader.displayImage(mAdverts.get(position).getImageurl(), imageView, options);
				container.addView(view);
				return view;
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
				intent.setClass(GuideAdvertActivity.this, MainActivity.class);
				startActivity(intent);
				// finish keeps this screen off the back stack behind MainActivity.
				finish();
			}
		};
		Button gotoButton = (Button) findViewById(R.id.button_gotoindex);
		gotoButton.setOnClickListener(gotoIndex);
		Button jumpButton = (Button) findViewById(R.id.button_jump);
		jumpButton.setOnClickListener(gotoIndex);
	}
}
