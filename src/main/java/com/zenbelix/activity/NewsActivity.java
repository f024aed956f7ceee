/*
 * Shows one news category's articles in a pull-to-refresh list, taking the category id, name and
 * description from the launching intent. HandleData dispatches on a step name: request steps build
 * a paged URL and call GetData, whose async success handler caches the body under that URL and
 * calls HandleData again with the body and a follow-up step. Parsed pages pass through addAllItem,
 * which skips ids already shown, into mListData, the list the adapter displays. bottomInt holds
 * the next footer offset, and 0 once a page came back empty. Offline, CacheCenter rebuilds the
 * same URLs and replays the cached pages.
 */
package com.zenbelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.util.StringCache;
import com.evrovio.adapter.CategrayAdapter;
import com.evrovio.entity.MsgNews;
import com.evrovio.entity.News;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.util.NetworkUtils;
import com.evrovio.view.PullToRefreshTchListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

public class NewsActivity extends FragmentActivity {
	/** 上拉加载的起始位置，为0表示已加载完 **/
	private int bottomInt;
	/** Gson对象 **/
	private Gson gson;
	/** 缓存类 **/
	private StringCache mStringCache;
	/** 栏目适配器 **/
	private CategrayAdapter mCategrayAdapter;
	/** 列表显示的数据 **/
	private ArrayList<News> mListData = new ArrayList<News>();
	/** 缓存用的 **/
	private ArrayList<News> mCacheItems = new ArrayList<News>();
	/** 按ID记录已添加的内容 **/
	private HashMap<String, News> infoHashMap = new HashMap<String, News>();
	/**
	 * Set by onStart after its first initData so later starts don't reload; onCreate's online path
	 * has already issued one initData, so the first start requests page 0 again.
	 */
	private boolean mCacheLoaded = false;
	/** 缓存用的URL **/
	private String mCacheUrlString;
	/** 下拉刷新 **/
	private PullToRefreshTchListView mPullToRefreshTchListView;
	/**
	 * Base URL ending in the catid. Every request and cache key appends num, start_index and order
	 * to it, so HandleData and CacheCenter must build these suffixes identically for cached pages
	 * to be found.
	 */
	String catUrl;
	/* 下载器 */
	private ImageLoader imageLoader;
	/** 上拉刷新的URL **/
	String urlString;
	/* 配置器 */
	private DisplayImageOptions options;
	/**
	 * Loaded from an asset font in onCreate and applied only to the category name and description
	 * views.
	 */
	private Typeface typeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		Intent intent_accept = getIntent();
		Bundle bundle = intent_accept.getExtras();
		// catid is used only to build catUrl; catname and catdescription are only displayed.
		final String catid = bundle.getString("catid");
		final String catname = bundle.getString("catname");
		String catdescription = bundle.getString("catdescription");

		typeFace = Typeface.createFromAsset(this.getAssets(), "FZJPSSJW.TTF");
		Button button = (Button) findViewById(R.id.openPalneBtn);
		TextView catnameView = (TextView) findViewById(R.id.catname);
		TextView descriptView = (TextView) findViewById(R.id.descript);
		catnameView.setTypeface(typeFace);
		catnameView.setText(catname);
		descriptView.setTypeface(typeFace);
		descriptView.setText(catdescription);
		// 获得Json解析类
		gson = new Gson();
		// Start offset for the next footer page; 0 means everything is loaded. Each non-empty page
		// adds 10, so the offsets go 10, 20, 30.
		bottomInt = 10;
		// 构造一个缓存类,在首页的时候存储,在需要缓存的地方调用
		mStringCache = new StringCache(this);
		// 获取下拉刷新View
		mPullToRefreshTchListView = (PullToRefreshTchListView) findViewById(R.id.content_list);
		// 设置上拉刷新,下拉更多的URL
		catUrl = "http://www.newsportal.example/index.php?siteid=6&m=phone&a=get_content_list&siteid=6&sourcesiteid=1&catid="
				+ catid;
		/** 第1步：配置ImageLoader **/
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		/*** 设置图片缓存显示属性类 **/
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.index_common_empty).showImageOnFail(R.drawable.index_common_empty).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		/** 第2步：初始化ImageLoader **/
		ImageLoader.getInstance().init(configuration);
		imageLoader = ImageLoader.getInstance();
		// The two true arguments make the image loader pause while the list is scrolled and while
		// it flings, and resume afterwards.
		mPullToRefreshTchListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		// The adapter is given this same mListData instance; addAllItem and removeAllItem change
		// it in place and notify, so the field must not be reassigned.
		mCategrayAdapter = new CategrayAdapter(mListData, this, imageLoader, options);
		/* 首先判断网络状态 */
		if (NetworkUtils.isNetworkAvailable(this)) {
			/* 进入程序时进行的网络更新 */
			HandleData("", "", "initData");
		} else { // 加载缓存的数据
			try {
				// Reads only what GetData cached earlier under the exact page-0 URL. A missing
				// entry is rethrown by CacheCenter and ends up in the catch here.
				CacheCenter(catUrl, "initData");
			} catch (Exception e) {
				// 网络不可用则提示用户
				Toast.makeText(NewsActivity.this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
			}
		}
		// 设置ListView的适配器
		mPullToRefreshTchListView.setAdapter(mCategrayAdapter);
		// 设置下拉数据操作接口的监听
		mPullToRefreshTchListView.setOnRefreshListener(new PullToRefreshTchListView.OnRefreshListener() {
			/** 当触发刷新动作时触发 动作 **/
			@SuppressWarnings("deprecation")
			@SuppressLint("ShowToast")
			@Override
			public void onPullRefresh() {
				// The formatted current time is passed to onRefreshComplete on both the online and
				// the offline branch.
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				String date = format.format(new Date());
				/* 首先判断网络状态 */
				if (NetworkUtils.isNetworkAvailable(NewsActivity.this)) {
					// 刷新自动出现的东西
					mPullToRefreshTchListView.onRefreshComplete(date);
					// The header is completed before the request is sent; TopLoadData calls
					// onRefreshComplete again once the response arrives.
					HandleData("", "", "GetTopData");
				} else { // 网络不可用则提示用户并取消本次网络请求
					Toast.makeText(NewsActivity.this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
					mPullToRefreshTchListView.onRefreshComplete(date);
				}
			}

			/** 当滑动到最后自动更新的时候触发的动作 **/
			@SuppressWarnings("deprecation")
			@SuppressLint("ShowToast")
			@Override
			public void onFooterRefresh() {
				// The footer text is hidden once bottomInt is 0, so the list stops offering more.
				final TextView textView = (TextView) findViewById(R.id.loadmore_text);
				/* 首先判断网络状态 */
				if (NetworkUtils.isNetworkAvailable(NewsActivity.this)) {
					/** 进行的数据加载 **/
					if (bottomInt == 0) {
						Toast.makeText(NewsActivity.this, "内容已发布完", Toast.LENGTH_SHORT).show();
						textView.setVisibility(View.GONE);
						mPullToRefreshTchListView.onLoadMoreComplete();
					} else {
						// The text stays visible while the request runs; onLoadMoreComplete then
						// comes from BottomLoadData or from onFailure.
						HandleData("", "", "GetBottomData");
						textView.setVisibility(View.VISIBLE);
					}
				} else {// 网络不可用则从缓存加载
					if (bottomInt == 0) {
						Toast.makeText(NewsActivity.this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
						textView.setVisibility(View.GONE);
						mPullToRefreshTchListView.onLoadMoreComplete();
					} else {
						// Cache replay runs synchronously, so bottomInt can be checked again right
						// after it to hide the footer when the cached page was empty.
						CacheCenter(catUrl, "BottomData");
						if (bottomInt == 0) {
							textView.setVisibility(View.GONE);
							mPullToRefreshTchListView.onLoadMoreComplete();
						} else {
							textView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		// 返回主页
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				try {
					NewsActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 
	 * @param data
	 *            从网络上请求的内容.
	 * @param CatDataUrl
	 *            栏目内容的URL.
	 * @param FunName
	 *            需要执行的方法名.
	 */
	@SuppressWarnings("deprecation")
	private void HandleData(String data, String CatDataUrl, String FunName) {
		// Switch on the step name; an unlisted name does nothing, and a null name throws
		// NullPointerException.
		switch (FunName) {
		case "initData": // 进入程序时进行的网络更新
			// initData chains two requests for page 0: NavOnClick replaces the list and fetches
			// the same URL again, and LoadData replaces the list once more with that second
			// response.
			String urlString = catUrl + "&num=" + "10" + "&start_index=" + "0" + "&order=" + "asc";
			mPullToRefreshTchListView.prepareForLoad();
			GetData(urlString, "NavOnClick");
			break;
		case "NavOnClick": // 当导航栏点击时触发的事件
			String nextUrlString = catUrl + "&num=" + "10" + "&start_index=" + "0" + "&order=asc";
			MsgNews Data = gson.fromJson(data, new TypeToken<MsgNews>() {
			}.getType());
			removeAllItem();
			addAllItem(Data.getNews());
			mPullToRefreshTchListView.onRefreshComplete();
			GetData(nextUrlString, "LoadData");
			break;
		case "GetTopData": // 获取最新信息数据
			String GetTopurlString = catUrl + "&num=" + "10" + "&start_index=" + "0" + "&order=asc";
			GetData(GetTopurlString, "TopLoadData");
			break;
		case "TopLoadData": // 加载最新信息数据
			MsgNews topNews = gson.fromJson(data, new TypeToken<MsgNews>() {
			}.getType());
			removeAllItem();
			addAllItem(topNews.getNews());
			// The list holds only page 0 again, so the next footer page starts at offset 10.
			bottomInt = 10;
			mPullToRefreshTchListView.onRefreshComplete();
			break;
		case "GetBottomData": // 获取最底端的数据
			// Example: after two non-empty footer pages bottomInt is 30, so this requests
			// start_index=30.
			String GetBottomurlString = catUrl + "&num=" + "10" + "&start_index=" + String.valueOf(bottomInt) + "&order=asc";
			GetData(GetBottomurlString, "BottomLoadData");
			break;
		case "BottomLoadData": // 加载最底端的数据
			MsgNews bottomNews = gson.fromJson(data, new TypeToken<MsgNews>() {
			}.getType());
			// An empty page sets bottomInt to 0, which stops footer paging until a top refresh
			// resets it to 10.
			if (bottomNews.getNews().size() == 0) {
				Toast.makeText(NewsActivity.this, "已加载完", Toast.LENGTH_SHORT).show();
				bottomInt = 0;
			} else {
				addAllItem(bottomNews.getNews());
				// The offset advances by 10 whatever the page size, so a page of 4 items still
				// moves it from 20 to 30.
				bottomInt = bottomInt + 10;
			}
			mPullToRefreshTchListView.onLoadMoreComplete();
			break;
		case "LoadData": // 加载导航栏点击的数据
			MsgNews loadedNews = gson.fromJson(data, new TypeToken<MsgNews>() {
			}.getType());
			removeAllItem();
			addAllItem(loadedNews.getNews());
			mPullToRefreshTchListView.onRefreshComplete();
			break;
		}
	}

	/** 添加一组项 **/
	public void addAllItem(ArrayList<News> newsList) {
		try {
			if (mListData != null) {
				// Duplicates are skipped by trimmed id, both against earlier pages and within the
				// same batch. An exception part-way, such as a null id, lands in the catch after
				// earlier items were added but before notifyDataSetChanged.
				for (int i = 0; i < newsList.size(); i++) {
					News infoEntity = newsList.get(i);
					if (!infoHashMap.containsKey(infoEntity.getId().trim())) { // 如果没有对应ID的内容则记录
						infoHashMap.put(infoEntity.getId().trim(), infoEntity);
						mListData.add(infoEntity);
					}
				}
				mCategrayAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 移除一组项 **/
	public void removeAllItem() {
		try {
			if (mListData != null) {
				// List and id map are cleared together, so the map always mirrors the shown items;
				// otherwise refreshed items would be dropped as duplicates.
				mListData.clear();
				infoHashMap.clear();
				mCategrayAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param DataUrl
	 *            请求的URL.
	 * @param FuncName
	 *            请求成功后需要执行的方法名.
	 */
	public void GetData(final String DataUrl, final String FuncName) {
		// Each request gets its own client, so concurrent requests call back independently and
		// their HandleData steps can interleave.
		AsyncHttpClient mAsyncHttp = new AsyncHttpClient();
		// 参数1：请求的url地址2：请求参数3：回调接口
		mAsyncHttp.get(DataUrl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// 访问成功的时候调用
				if (statusCode == 200) {
					try {
						// The body is cached under the exact request URL before it is handled;
						// CacheCenter later reads it back under the same key.
						String strings = new String(responseBody, "UTF-8");
						mCacheUrlString = DataUrl;
						mStringCache.setStringData(mCacheUrlString, strings);
						// 为了使用方法的通用性，在函数外面执行完数据更新
						HandleData(strings, "", FuncName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// For a non-200 status nothing is cached and no HandleData step runs, so
					// neither completion call is made here.
					System.out.println("链接错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// 访问失败的调用: 结束本步的加载状态, 与成功时相同
				if (FuncName.equals("BottomLoadData")) {
					mPullToRefreshTchListView.onLoadMoreComplete();
				} else {
					mPullToRefreshTchListView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!mCacheLoaded) {
			HandleData("", "", "initData");
			mCacheLoaded = true;
		}
		// Logs each start under a fixed tag.
		Log.v("huahua", "IndexFragment-->onStart()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 
	 * @param CatDataUrl
	 *            栏目的Url.
	 * @param FuncName
	 *            需要执行的方法名.
	 * 
	 *            加载缓存的数据方法.
	 */
	private void CacheCenter(String CatDataUrl, String FuncName) {
		switch (FuncName) {
		case "initData": // 进入程序时加载缓存
			try {
				System.out.println("asdasdasa");
				// This string must match the page-0 URL built in HandleData character for
				// character, or getStringData finds no entry.
				String initurlString = CatDataUrl + "&num=" + "10" + "&start_index=" + "0" + "&order=asc";
				String stringData = mStringCache.getStringData(initurlString);
				MsgNews initData = gson.fromJson(stringData, new TypeToken<MsgNews>() {
				}.getType());
				// Parsing finishes before removeAllItem, so a failed cache read leaves the current
				// list as it was.
				for (int i = 0; i < initData.getNews().size(); i++) {
					mCacheItems.add(initData.getNews().get(i));
				}
				removeAllItem();
				addAllItem(mCacheItems);
				// mCacheItems is only a temporary copy and is emptied after every replay.
				mCacheItems.clear();
			} catch (Exception e) {
				// 无缓存或无法解析: 交给调用处提示网络不可用
				mPullToRefreshTchListView.onRefreshComplete();
				throw e;
			}
			mPullToRefreshTchListView.onRefreshComplete();
			break;
		case "BottomData": // 常规加载内容
			// Only offsets fetched online before are cached. For example, after paging online to
			// start_index 10 and 20, reading offset 30 offline falls into the catch.
			mCacheUrlString = CatDataUrl + "&num=" + "10" + "&start_index=" + String.valueOf(bottomInt) + "&order=asc";
			try {
				String BottomData = mStringCache.getStringData(mCacheUrlString);
				MsgNews bottomNews = gson.fromJson(BottomData, new TypeToken<MsgNews>() {
				}.getType());
				if (bottomNews.getNews().size() == 0) {
					Toast.makeText(NewsActivity.this, "已加载完", Toast.LENGTH_SHORT).show();
					bottomInt = 0;
				} else {
					addAllItem(bottomNews.getNews());
					bottomInt = bottomInt + 10;
				}
				mPullToRefreshTchListView.onLoadMoreComplete();
			} catch (Exception e) {
				// A missing or unparsable cache entry means no network, not the end of the list:
				// the offset is kept so that paging goes on once online.
				Toast.makeText(NewsActivity.this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
				mPullToRefreshTchListView.onLoadMoreComplete();
			}
			break;
		}
	}
}
