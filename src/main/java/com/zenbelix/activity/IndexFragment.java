/*
 * Shows a pull-to-refresh news list built from three server blocks: two lead items, three hot
 * items and seven common items, then pages of ten more common items. The view, adapter and image
 * loader are built once in onCreate. onCreateView fills the list from earlier cached responses,
 * and the first onStart starts a chain of POST requests in which each handler calls dataCenter
 * with the next step. Each raw response is stored in StringCache under its full URL, which lets
 * CacheCenter rebuild the list offline.
 */
package com.zenbelix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.util.StringCache;
import com.evrovio.adapter.IndexCommonAdapter;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.MsgNews;
import com.evrovio.entity.News;
import com.evrovio.entity.Version;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.http.RequestParams;
import com.evrovio.util.NetworkUtils;
import com.evrovio.util.UpdateService;
import com.evrovio.view.PullToRefreshTchListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

public class IndexFragment extends Fragment {
	/**
	 * Next start_index for loading more common items. It is 9 after a first page, grows by 10 per
	 * loaded page, and is 0 once the server returns an empty page.
	 */
	private int bottomInt;
	private HashMap<String, News> infoHashMap = new HashMap<String, News>();
	private Gson gson;
	private ImageLoader imageLoader;
	private View mMainView;
	/**
	 * The same list object the adapter displays; it is changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<News> mListItems = new ArrayList<News>();
	/**
	 * Gathers the three blocks across the request chain, or across the three cache reads, before
	 * they replace mListItems in one step.
	 */
	private ArrayList<News> mCacheItems = new ArrayList<News>();
	/**
	 * Makes the network chain start only on the first onStart, not on every return to the screen.
	 */
	private boolean mCacheLoaded = false;
	private boolean mHasLoadedOnce = false;
	/**
	 * Shared by dataCenter and CacheCenter; the URL itself is passed on to each request, so the
	 * cache key does not depend on this field later.
	 */
	private String mCacheUrlString;
	private Context mContext;
	private MyApplication myApplication;
	private PullToRefreshTchListView mPullToRefreshTchListView;
	private IndexCommonAdapter mIndexCommonAdapter;
	private StringCache mStringCache;

	// 系统重建本页时使用
	public IndexFragment() {
	}

	public IndexFragment(Context _context) {
		mContext = _context;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) { // 判断页面是否已经执行
		if (this.isVisible()) {
			if (isVisibleToUser) {
				// 加载过一次就不在初始化
				if (!mHasLoadedOnce) {
					if (mListItems == null) {
						mHasLoadedOnce = true;
					}
				}
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("newsapp", "fragment1-->onCreate()");

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// 使用GSON封装JSON数据
		gson = new Gson();
		// 9 is where common items continue after the first page: that page takes common items from
		// start_index 2, seven of them, covering indexes 2 to 8.
		bottomInt = 9;
		// 把加载好的页面缓存到本地
		mStringCache = new StringCache(getActivity());
		// 加载页面
		mMainView = inflater.inflate(R.layout.index_listview,
				(ViewGroup) getActivity().findViewById(R.id.vp_test), false);
		mPullToRefreshTchListView = (PullToRefreshTchListView) mMainView
				.findViewById(R.id.friend_list);

		// 向下滑动时刷新数据
		mPullToRefreshTchListView
				.setOnRefreshListener(new PullToRefreshTchListView.OnRefreshListener() {
					@Override
					public void onPullRefresh() {
						// The label is the current year, month, day, hour and minute, passed to
						// the list's refresh header.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy年MM月dd日 HH:mm");
						String refresh_time = sdf.format(new Date());
						if (NetworkUtils.isNetworkAvailable(getActivity())) {
							// The header is closed at once with the time label; dataCenter then
							// calls prepareForLoad and starts the chain again.
							mPullToRefreshTchListView
									.onRefreshComplete(refresh_time);
							// 有网络点击刷新 -- 重新加载数据
							dataCenter("", "", "index_one"); // 开始服务器请求
							// 无网络点击刷新 -- 读取前一次缓存文件
						} else {
							try {
								// Offline, the list is rebuilt from the responses cached under the
								// same three URLs.
								CacheCenter("", "index");
							} catch (Exception e) {

								Toast.makeText(getActivity(),R.string.no_network_connection_toast,
										Toast.LENGTH_SHORT).show();
								mPullToRefreshTchListView.onRefreshComplete(refresh_time);
							}
						}
					}

					// 向上滑动时刷新数据
					@Override
					public void onFooterRefresh() {
						TextView loadMoreTextView = (TextView) mMainView
								.findViewById(R.id.loadmore_text);
						if (NetworkUtils.isNetworkAvailable(getActivity())) {
							// bottomInt 0 means an earlier page came back empty, so no request is
							// made and the footer is hidden.
							if (bottomInt == 0) {
								Toast.makeText(getActivity(), "内容已发布完", Toast.LENGTH_SHORT)
										.show();
								// 隐藏
								loadMoreTextView.setVisibility(View.GONE);
								mPullToRefreshTchListView.onLoadMoreComplete();
							} else {
								// 有网络点击刷新 -- 重新加载数据

								dataCenter("", "", "GetBottomData");
								// 显示
								loadMoreTextView.setVisibility(View.VISIBLE);
							}
							// 无网络点击刷新 -- 读取前一次缓存文件
						} else {
							if (bottomInt == 0) {
								Toast.makeText(getActivity(),
										R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
								// 隐藏
								loadMoreTextView.setVisibility(View.GONE);
								mPullToRefreshTchListView.onLoadMoreComplete();

							} else {
								// Offline, the page is read from the cache only if that exact
								// page, with the same start_index, was fetched online before.
								CacheCenter("", "BottomData");
								// 显示
								loadMoreTextView.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		// 初始化ImageLoader
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getActivity());

		// Failed and still-loading images show the same placeholder. RGB_565 uses 2 bytes per
		// pixel instead of 4, at the cost of transparency.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.index_common_empty)
				.showImageOnFail(R.drawable.index_common_empty)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		// Pauses image loading while the list scrolls or flings and resumes it when the list
		// stops.
		mPullToRefreshTchListView.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));
		mIndexCommonAdapter = new IndexCommonAdapter(inflater,
				mListItems, getActivity(), imageLoader,
				options);
		mPullToRefreshTchListView.setAdapter(mIndexCommonAdapter);

		// 如果是WIFI状态下检测版本更新
		if (NetworkUtils.isWifi(getActivity())) {
			// The version check runs only on Wi-Fi and only when the fragment is created.
			getAppVersion(DdgzSetConfig.APP_UPAPPURL);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("newsapp", "IndexFragment-->onCreateView()");

		// 检测是否存在已经创建的View
		ViewGroup p = (ViewGroup) mMainView.getParent();
		// mMainView is built once in onCreate and can have only one parent, so it is detached from
		// an earlier container before being returned again.
		if (p != null) {
			p.removeAllViewsInLayout();
			Log.v("newsapp", "IndexFragment-->移除已存在的View");
		}
		// 加载缓存数据
		CacheCenter("", "index");
		// The cached list shows at once; the network chain started in onStart replaces it when all
		// three replies arrive.
		return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("newsapp", "IndexFragment-->onDestroy()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("newsapp", "IndexFragment-->onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("newsapp", "IndexFragment-->onResume()");
	}

	@Override
	public void onStart() {
		super.onStart();
		// 加载第一条数据
		if (!mCacheLoaded) {
			dataCenter("", "", "index_one");
			mCacheLoaded = true;
		}
		Log.v("newsapp", "IndexFragment-->onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("newsapp", "IndexFragment-->onStop()");
	}

	/**
	 * funName names the step that handles data, which is the reply to the previous request. For
	 * example, the reply to the request sent in "index_one" arrives in "index_hot" and is parsed
	 * there as the lead block. Only "index_one" and "GetBottomData" start a sequence; the other
	 * cases run from response handlers.
	 */
	private void dataCenter(String data, String Catid, String funName) {
		switch (funName) {
		case "GetBottomData":// 请求下一页数据
			// With bottomInt 9 this asks for ten common items from start_index 9; a non-empty
			// reply moves bottomInt to 19.
			mCacheUrlString = DdgzSetConfig.SOURCE_SITE_URL
					+ DdgzSetConfig.INDEX_POST_URL + "posid="
					+ DdgzSetConfig.INDEX_POST_COMMON_KEY + "&num=10&start_index="
					+ String.valueOf(bottomInt) + "&order=desc";
			RequestParams GetBottomparams = new RequestParams();
			GetBottomparams.put(
					DdgzSetConfig.POST_COLUMN_NAME,
					DdgzSetConfig.POST_COLUMN_DATA);
			DataByAsyncHttpClientPost(mCacheUrlString, Catid, GetBottomparams,
					"BottomLoadData");
			break;
		case "index_one":// 第一条数据
			mPullToRefreshTchListView.prepareForLoad();
			mCacheUrlString = DdgzSetConfig.SOURCE_SITE_URL
					+ DdgzSetConfig.INDEX_POST_URL + "posid="
					+ DdgzSetConfig.INDEX_POST_ONE_KEY + "&num=2&start_index=0&order=desc";
			RequestParams params = new RequestParams();
			params.put(
					DdgzSetConfig.POST_COLUMN_NAME,
					DdgzSetConfig.POST_COLUMN_TOP_DATA);
			DataByAsyncHttpClientPost(mCacheUrlString, Catid, params,
					"index_hot");
			break;
		case "index_hot":// 第二条数据
			mCacheUrlString = DdgzSetConfig.SOURCE_SITE_URL
					+ DdgzSetConfig.INDEX_POST_URL + "posid="
					+ DdgzSetConfig.INDEX_POST_HOT_KEY + "&num=3&start_index=0&order=desc";
			System.out.println("wwwwwwwwwww2=====>" + mCacheUrlString);
			RequestParams hotparams = new RequestParams();
			hotparams.put(
					DdgzSetConfig.POST_COLUMN_NAME,
					DdgzSetConfig.POST_HOT_DATA);
			MsgNews index_one = gson.fromJson(data,
					new TypeToken<MsgNews>() {
					}.getType());
			// Replaces mCacheItems with the parsed lead list; the hot and common items are then
			// appended to this list.
			mCacheItems = index_one.getNews();
			DataByAsyncHttpClientPost(mCacheUrlString, Catid, hotparams,
					"index_common");
			break;
		case "index_common":// 第三条数据
			mCacheUrlString = DdgzSetConfig.SOURCE_SITE_URL
					+ DdgzSetConfig.INDEX_POST_URL + "posid="
					+ DdgzSetConfig.INDEX_POST_COMMON_KEY + "&num=7&start_index=2&order=desc";
			RequestParams commonParams = new RequestParams();
			commonParams.put(
					DdgzSetConfig.POST_COLUMN_NAME,
					DdgzSetConfig.POST_COLUMN_DATA);
			MsgNews index_hot = gson.fromJson(data,
					new TypeToken<MsgNews>() {
					}.getType());
			for (int i = 0; i < index_hot.getNews().size(); i++) {
				mCacheItems.add(index_hot.getNews().get(i));
			}
			DataByAsyncHttpClientPost(mCacheUrlString, Catid, commonParams,
					"index_data");
			break;
		case "index_data":
			MsgNews index_common = gson.fromJson(data,
					new TypeToken<MsgNews>() {
					}.getType());
			for (int i = 0; i < index_common.getNews().size(); i++) {
				mCacheItems.add(index_common.getNews().get(i));
			}
			// The old rows are dropped only once all three blocks have parsed, so a failure
			// earlier in the chain leaves the current list shown.
			removeAllItem();
			addAllItem(mCacheItems);
			mCacheItems.clear();
			// The list now holds only the first page again, so paging restarts at 9.
			bottomInt = 9;
			mPullToRefreshTchListView.onRefreshComplete();
			break;
		case "BottomLoadData": // 加载下一页更多数据
			MsgNews bottomNews = gson.fromJson(data,
					new TypeToken<MsgNews>() {
					}.getType());
			// An empty page stops paging: bottomInt 0 makes onFooterRefresh stop asking.
			if (bottomNews.getNews().size() == 0) {
				Toast.makeText(getActivity(), "已加载完", Toast.LENGTH_SHORT).show();
				bottomInt = 0;
			} else {
				addAllItem(bottomNews.getNews());
				bottomInt = bottomInt + 10;
			}
			mPullToRefreshTchListView.onLoadMoreComplete();
			break;

		}

	}

	public void DataByAsyncHttpClientPost(final String mUrl, final String Catid,
			RequestParams params, final String funName) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The URL carries posid, num, start_index and order in its query, while params adds the
		// column field as form data.
		client.post(mUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String sendString = new String(responseBody, "UTF-8");
					System.out.println("sdaSDAAFSA====>" + sendString);
					// The response is parsed before it is cached. If parsing throws, the catch
					// sends the call to onFailure, the spinner stops, and the bad body is not
					// cached.
					dataCenter(sendString, Catid, funName);
					mStringCache.setStringData(mUrl, sendString);
				} catch (Exception e) {
					onFailure(statusCode, headers, responseBody, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				// 结束刷新或加载更多
				if (funName.equals("BottomLoadData")) {
					mPullToRefreshTchListView.onLoadMoreComplete();
				} else {
					mPullToRefreshTchListView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Appends in order and then redraws. A null list skips the copy but still notifies the
	 * adapter.
	 */
	public void addAllItem(ArrayList<News> infoArrayList) {
		if (mListItems != null) {
			for (int i = 0; i < infoArrayList.size(); i++) {
				News infoEntity = infoArrayList.get(i);
				mListItems.add(infoEntity);

			}
		}
		mIndexCommonAdapter.notifyDataSetChanged();

	}

	/**
	 * Clears the rows together with infoHashMap and redraws the list empty.
	 */
	public void removeAllItem() {

		if (mListItems != null) {
			mListItems.clear();
			infoHashMap.clear();
		}
		mIndexCommonAdapter.notifyDataSetChanged();

	}

	/**
	 * Clears the same data as removeAllItem but does not notify the adapter, so a caller must call
	 * notifyDataSetChanged before the list is redrawn.
	 */
	public void removeItem(int ColumnInt) {

		if (mListItems != null) {
			mListItems.clear();
			infoHashMap.clear();
		}

	}

	// 缓存中心
	private void CacheCenter(String Catid, String funName) {

		switch (funName) {
		case "BottomData": // 缓存加载更多信息
			// Builds the same URL as GetBottomData, so it finds only pages fetched online at this
			// bottomInt.
			mCacheUrlString = DdgzSetConfig.SOURCE_SITE_URL
					+ DdgzSetConfig.INDEX_POST_URL + "posid="
					+ DdgzSetConfig.INDEX_POST_COMMON_KEY + "&num=10&start_index="
					+ String.valueOf(bottomInt) + "&order=desc";
			try {
				MsgNews bottomNews = gson.fromJson(
						mStringCache.getStringData(mCacheUrlString),
						new TypeToken<MsgNews>() {
						}.getType());

				if (bottomNews.getNews().size() == 0) {
					Toast.makeText(getActivity(), "已加载完", Toast.LENGTH_SHORT)
							.show();
					bottomInt = 0;
				} else {
					addAllItem(bottomNews.getNews());
					bottomInt = bottomInt + 10;
				}
				mPullToRefreshTchListView.onLoadMoreComplete();
			} catch (Exception e) {
				// 未缓存的页是无网络而非已加载完: 保留分页位置以便联网后继续加载
				Toast.makeText(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
				mPullToRefreshTchListView.onLoadMoreComplete();
			}
			break;
		case "index":
		try {
			// These three URLs must match, character for character, the ones built in dataCenter,
			// or the cache lookups miss.
			String url = DdgzSetConfig.SOURCE_SITE_URL
					+ DdgzSetConfig.INDEX_POST_URL + "posid="
					+ DdgzSetConfig.INDEX_POST_ONE_KEY + "&num=2&start_index=0&order=desc";
			System.out.println("indexindexindex"+url);
			MsgNews index_one = gson.fromJson(
					mStringCache.getStringData(url),
					new TypeToken<MsgNews>() {
					}.getType());
			for (int i = 0; i < index_one.getNews().size(); i++) {
				mCacheItems.add(index_one.getNews().get(i));
			}
			MsgNews index_hot = gson.fromJson(
					mStringCache.getStringData(DdgzSetConfig.SOURCE_SITE_URL
					+ DdgzSetConfig.INDEX_POST_URL + "posid="
					+ DdgzSetConfig.INDEX_POST_HOT_KEY + "&num=3&start_index=0&order=desc"),
					new TypeToken<MsgNews>() {
					}.getType());
			for (int i = 0; i < index_hot.getNews().size(); i++) {
				mCacheItems.add(index_hot.getNews().get(i));
			}
			MsgNews index_common = gson.fromJson(
					mStringCache.getStringData(DdgzSetConfig.SOURCE_SITE_URL
					+ DdgzSetConfig.INDEX_POST_URL + "posid="
					+ DdgzSetConfig.INDEX_POST_COMMON_KEY + "&num=7&start_index=2&order=desc"),
					new TypeToken<MsgNews>() {
					}.getType());
			for (int i = 0; i < index_common.getNews().size(); i++) {
				mCacheItems.add(index_common.getNews().get(i));
			}
			System.out.println("ind45454ex"+mCacheItems);
			// As in the online path, old rows are replaced only after all three cached blocks have
			// parsed.
			removeAllItem();
			addAllItem(mCacheItems);
			mCacheItems.clear();
			bottomInt = 9;
		} catch (Exception e) {
			// If any block is missing or fails to parse, the items gathered so far are dropped and
			// the shown list is left unchanged.
			mCacheItems.clear();
		} 
		// Runs whether or not the cache read worked, so the refresh header never stays open.
		mPullToRefreshTchListView.onRefreshComplete();
		break;

		default:
			break;
		}
	}
	public void getAppVersion(final String url) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// A plain GET with no parameters. A failed request is only printed, and no dialog is
		// shown.
		asyncHttpClient.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String sendString = new String(responseBody, "UTF-8");
					System.out.println(sendString);
					checkVersion(sendString);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				System.out.println("2");
			}
		});
	}

	public void checkVersion(String version) { 

		Version mVersion = new Version();
		// If the reply has no version, an empty one or one that fails to parse, serverVersion
		// stays 0.0 and decides the comparison below.
		float serverVersion = 0.0f;
		try {
			mVersion = gson.fromJson(version, new TypeToken<Version>() {
			}.getType());
			if(!mVersion.getVersion().equals("")){
			serverVersion = Float.parseFloat(mVersion.getVersion());
			System.out.println(serverVersion);
			}
		} catch (Exception e) {
		}

		// 用户已离开首页时不再提示更新
		if (getActivity() == null) {
			// The reply can arrive after the fragment has left its activity; without one there is
			// no context for the dialog.
			return;
		}
		myApplication = (MyApplication) getActivity().getApplication();
		// Versions compare as floats: a server version "1.2" parses to 1.2f and shows the dialog
		// only if MyApplication.localVersion is below it.
		if (MyApplication.localVersion < serverVersion) {
			// The version reply is cached under the update URL key only when an update is offered.
			mStringCache.setStringData(
					DdgzSetConfig.APP_UPAPPURL,
					version);
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("版本v" + mVersion.getVersion())
					.setMessage(mVersion.getDescription())
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// UpdateService receives the app name as the "app_name" extra. The
							// dialog's "更新" (update) button starts it, and "取消" (cancel) only
							// closes the dialog.
							Intent updateIntent = new Intent(getActivity(),
									UpdateService.class);
							updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
							getActivity().startService(updateIntent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alert.create().show();
		}

	}
}
