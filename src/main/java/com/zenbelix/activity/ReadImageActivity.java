/*
 * Shows a News item's pictures in a ViewPager, one page per picture URL, with a "current/total"
 * counter, plus buttons to open its comments and to save it as a favourite. onCreate reads the
 * News from the launching intent's "bundle" extra, and the adapter and the page-change listener
 * both read the same mPictures list, so the page count and the counter's total come from one
 * source. Pictures are fetched lazily by the ImageLoader singleton, which is initialised before
 * the adapter is attached. The comment button forwards the original bundle unchanged.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovio.entity.News;
import com.evrovio.util.DatabaseUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 图集阅读页：左右翻看图集的图片，显示"当前/总数"；可评论、收藏
 */
public class ReadImageActivity extends Activity {

	/**
	 * The item being shown; the favourite button writes this object to the database.
	 */
	private News mNews;
	/**
	 * Picture URLs in display order; pager position n shows element n.
	 */
	private ArrayList<String> mPictures;
	/**
	 * Counter label, set to "1/N" here and rewritten on each page change.
	 */
	private TextView mPageNumber;
	/**
	 * Label beside the favourite button, switched to the saved text after the database is opened.
	 */
	private TextView mCollectTextView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_read_image);
		// Requires a "bundle" extra holding a News under "NewsEntity"; if the extra is absent
		// getBundleExtra returns null and this line throws before the screen appears.
		mNews = (News) getIntent().getBundleExtra("bundle").get("NewsEntity");
		mPictures = mNews.getPictures();

		TextView titleView = (TextView) findViewById(R.id.texttitle);
		titleView.setText(mNews.getTitle());
		mPageNumber = (TextView) findViewById(R.id.page_number);
		// The pager shows position 0 first, so the counter starts at 1, e.g. "1/5" for five
		// pictures, until onPageSelected takes over.
		mPageNumber.setText("1/" + mPictures.size());

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		// Loading and failure show the same placeholder; RGB_565 uses two bytes per pixel instead
		// of four and in-sample scaling decodes at a reduced size, while both caches let revisited
		// pages show without a new download.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.empty_photo_black).showImageOnFail(R.drawable.empty_photo_black)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		// The singleton is initialised before displayImage is called from the pager's pages below.
		ImageLoader.getInstance().init(configuration);
		imageLoader = ImageLoader.getInstance();

		ViewPager mViewPager = (ViewPager) findViewById(R.id.read_new_scrollLayout);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return mPictures.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page inflates its own view and returns it as the key, which is why
				// isViewFromObject can compare by identity and destroyItem can remove the same
				// object.
				View view = LayoutInflater.from(ReadImageActivity.this).inflate(R.layout.read_images_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
				// Starts an asynchronous load; the placeholder shows until it finishes or fails.
				imageLoader.displayImage(mPictures.get(position), imageView, options);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so index 2 of 5 pictures shows "3/5".
				mPageNumber.setText((position + 1) + "/" + mPictures.size());
			}
		});

		mCollectTextView = (TextView) findViewById(R.id.imagecollecttext);
		// 评论
		Button msgButton = (Button) findViewById(R.id.imagemsgbutton);
		msgButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the same bundle on, so the comment screen receives the same News under
				// "NewsEntity".
				intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
				intent.setClass(ReadImageActivity.this, CommentActivity.class);
				startActivity(intent);
			}
		});
		// 收藏
		Button collectButton = (Button) findViewById(R.id.imagecollectionbutton);
		collectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh helper per tap; it is opened for writing, the table created if missing,
				// and closed at the end of the same branch.
				DatabaseUtils mDatabaseUtils = new DatabaseUtils(ReadImageActivity.this);
				// If the database cannot be opened for writing nothing happens: no toast, and the
				// label stays unchanged.
				if (mDatabaseUtils.opWriteDatabase()) {
					if (!mDatabaseUtils.hasTable("News")) {
						mDatabaseUtils.createTable();
					}
					// A true result shows the success toast and a false one the already-saved
					// toast; in both cases the label below changes to the saved text.
					if (mDatabaseUtils.saveNews(mNews)) {
						Toast.makeText(ReadImageActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ReadImageActivity.this, "您已收藏过该图集", Toast.LENGTH_SHORT).show();
					}
					mCollectTextView.setText("已收藏");
					mDatabaseUtils.closeDatabase();
				}
			}
		});
	}
}
