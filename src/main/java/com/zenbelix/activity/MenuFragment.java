/*
 * Menu pane that shows the site's categories as an image grid through NavAdapter. onCreateView
 * sets up the views and the shared ImageLoader, then either requests the category list or,
 * offline, reads the cached copy from StringCache. onStart requests the list again the first time
 * it runs. Each reply or cached copy goes through GetResultData, which keeps only columns whose
 * hide value is "0", before a new adapter is set on the grid. The settings button opens
 * SetActivity, and onClick closes the host MainActivity's sliding pane.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.util.StringCache;
import com.evrovio.adapter.NavAdapter;
import com.evrovio.entity.Column;
import com.evrovio.entity.Msg;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.util.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import org.apache.http.Header;

public class MenuFragment extends Fragment implements View.OnClickListener {
	Activity mainActivity = null;
	private GridView gridView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * GetResultData clears these lists on each call and returns mShowCloumnItems itself, so the
	 * adapter holds the very list that the next call clears and refills.
	 */
	private ArrayList<Column> mCloumnItems = new ArrayList<Column>();
	private ArrayList<Column> mPicVideoItems = new ArrayList<Column>();
	private ArrayList<Column> mShowCloumnItems = new ArrayList<Column>();
	private Context mContext;

	private View currentView;
	private ImageButton setButton;
	private Gson gson;
	private StringCache mStringCache;
	private String rStringCache;
	/**
	 * Lets onStart send its request only once per fragment instance.
	 */
	private boolean mCacheLoaded = false;

	// 系统重建页面时使用
	public MenuFragment() {
	}

	public MenuFragment(Context ctx) {
		mContext = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		currentView = inflater.inflate(R.layout.slidingpane_menu_layout,
				container, false);

		gridView = (GridView) currentView.findViewById(R.id.MenuGridView);

		gson = new Gson();

		mStringCache = new StringCache(getActivity());

		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
		// Shows the placeholder while loading and on failure, caches in memory and on disk, and
		// uses RGB_565 (2 bytes per pixel instead of 4) with integer down-sampling to keep bitmaps
		// small.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.index_common_empty).showImageOnFail(R.drawable.index_common_empty)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		// Image loading pauses while the grid scrolls and while it flings.
		gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		if (NetworkUtils.isNetworkAvailable((getActivity()))) {
			// 访问网络
			GetData("http://www.newsapp.example/index.php?m=phone&a=get_category&siteid=6&get_sub_cat=0&order=asc");
		} else {
			// Offline, the cached category list is shown through the same hide filter,
			// GetResultData. Any failure here leaves the grid without an adapter.
			try {
				Msg msg = gson.fromJson(mStringCache
						.getStringData("http://www.newsapp.example/index.php?m=phone&a=get_category&siteid=6&get_sub_cat=0&order=asc"),
						new TypeToken<Msg>() {
						}.getType());
				NavAdapter adapter = new NavAdapter((getActivity()), GetResultData(msg.getColumn()), imageLoader, options, 0);
				gridView.setAdapter(adapter);
			} catch (Exception e) {

			}
		}
		
		setButton = (ImageButton) currentView.findViewById(R.id.setting);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SetActivity.class);
				getActivity().startActivity(intent);
			}
		});

		return currentView;
	}

	/**
	 * The cast requires the host to be MainActivity; any other host throws ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		// Close the pane.
		((MainActivity) getActivity()).getSlidingPaneLayout().closePane();
	}

	/*
	 * 请求栏目数据并缓存
	 */
	public void GetData(final String DataUrl) {
		// A new client is made on each call; every successful reply builds and sets a fresh
		// adapter.
		AsyncHttpClient mAsyncHttp = new AsyncHttpClient();
		mAsyncHttp.get(DataUrl, null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							try {
								String strings = new String(responseBody,
										"UTF-8");
								Msg msg = gson.fromJson(strings,
										new TypeToken<Msg>() {
										}.getType());
								NavAdapter adapter = new NavAdapter((getActivity()), GetResultData(msg.getColumn()), imageLoader, options, 0);
								gridView.setAdapter(adapter);
								// Cached only once the body has been read, so an unparsable body keeps
								// the cached copy.
								mStringCache.setStringData(DataUrl, strings);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// A non-200 reply is only printed, and the grid keeps whatever adapter
							// it had, or none.
							System.out.println("链接错误");
						}
					}

					// Network failures are ignored, and the grid keeps its current content.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on first start whether or not the network is up; online, onCreateView has already
		// sent one request, so two replies can each set an adapter.
		if (!mCacheLoaded) {
			GetData("http://www.newsapp.example/index.php?m=phone&a=get_category&siteid=6&get_sub_cat=0&order=asc");
			mCacheLoaded = true;
		}
		Log.v("devlog", "IndexFragment-->onStart()");
	}
	
	/* 处理数据的回调 */
	public ArrayList<Column> GetResultData(ArrayList<Column> ColumData) {

		// For hide values "0", "1", "0", the first and third columns are kept in order; getHide
		// must not return null, since equals is called on it.
		mCloumnItems.clear();
		mPicVideoItems.clear();
		mShowCloumnItems.clear();
		for (int i = 0; i < ColumData.size(); i++) {
			if (ColumData.get(i).getHide().equals("0")) {
				mCloumnItems.add(ColumData.get(i));
			}
		}

		// This loop repeats the same test on items that already passed it, so mShowCloumnItems
		// ends with the same items in the same order as mCloumnItems.
		for (int i = 0; i < mCloumnItems.size(); i++) {
			if (mCloumnItems.get(i).getHide().equals("0")) {
				mShowCloumnItems.add(mCloumnItems.get(i));
			}
		}
		return mShowCloumnItems;
	}
}
