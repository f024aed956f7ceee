/*
 * Lists the news items saved in the local database, ten at a time. onCreate opens the database,
 * makes sure the News table exists and loads the first page into mListItems. It hands that same
 * list to CollectMainAdapter. The footer listener then appends further pages to the list and
 * notifies the adapter.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovio.adapter.CollectMainAdapter;
import com.evrovio.entity.News;
import com.evrovio.util.DatabaseUtils;
import com.evrovio.view.PullToRefreshTchListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CollecttionActivity extends Activity {

	private PullToRefreshTchListView mPullToRefreshTchListView;
	private CollectMainAdapter mAdapter;
	private TextView mLoadMoreTextView;
	private ArrayList<News> mListItems = new ArrayList<News>();
	private ArrayList<News> mNextItems = new ArrayList<News>();
	/**
	 * Offset passed to getScrollData. It starts at 0 and grows by CountItem before each footer
	 * load.
	 */
	private int ListItem = 0;
	private final int CountItem = 10;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_collecttion);
		mPullToRefreshTchListView = (PullToRefreshTchListView) findViewById(R.id.conllecttion_list);
		TextView textView = (TextView) findViewById(R.id.pull_to_refresh_text);
		mLoadMoreTextView = (TextView) findViewById(R.id.loadmore_text);

		textView.setVisibility(View.GONE);
		
		final DatabaseUtils mDatabaseUtils = new DatabaseUtils(this);
		mDatabaseUtils.opReadDatabase();
		// The table is checked and the first page read only when the write open reports success.
		// Otherwise mListItems stays the empty list it was created as, and the empty-list toast
		// below is shown.
		boolean opState = mDatabaseUtils.opWriteDatabase();
		if (opState) {
			if (!mDatabaseUtils.hasTable("News")) {
				mDatabaseUtils.createTable();
			}
			mListItems = mDatabaseUtils.getScrollData(ListItem,CountItem);
		}
		
		if(mListItems.size() == 0){
			Toast.makeText(CollecttionActivity.this, "无收藏记录", Toast.LENGTH_SHORT).show();
		}
		// A first page shorter than CountItem, e.g. 7 of 10, means there is nothing further, so
		// the load-more text is hidden at once.
		if (mListItems.size() < CountItem) {
			mLoadMoreTextView.setVisibility(View.GONE);
		}
		
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.index_common_empty).showImageOnFail(R.drawable.index_common_empty)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		ImageLoader.getInstance().init(configuration);
		imageLoader = ImageLoader.getInstance();
		
		// The adapter gets the mListItems reference itself, which is why the footer handler can
		// append to that list and just call notifyDataSetChanged.
		mAdapter = new CollectMainAdapter(this, mListItems,imageLoader,options);
		mPullToRefreshTchListView.setAdapter(mAdapter);
		
		mPullToRefreshTchListView.setOnRefreshListener(new PullToRefreshTchListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// Pull-to-refresh does not reload from the database; it only closes the indicator.
				mPullToRefreshTchListView.onRefreshComplete();
			}

			@Override
			public void onFooterRefresh() {
				// The offset moves before the query: the first footer load asks for offset 10 with
				// count 10, the next for 20. It is not moved back when a page comes back empty.
				ListItem += CountItem;
				mNextItems = mDatabaseUtils.getScrollData(ListItem, CountItem);
				if (mNextItems.size() != 0) {
					for (int i = 0; i < mNextItems.size(); i++) {
						News infoEntity = mNextItems.get(i);
						mListItems.add(infoEntity);
					}
					mNextItems.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(CollecttionActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
					mLoadMoreTextView.setVisibility(View.GONE);
				}
				// Reached after both branches, so the footer indicator is closed whether or not
				// rows came back.
				mPullToRefreshTchListView.onLoadMoreComplete();
			}

		});

	}

}
