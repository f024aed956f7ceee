/*
 * Shows the news list of one column in a pull-to-refresh list, filled first from a local string
 * cache and then from the network. onCreate builds the view and adapter once and keeps them in
 * fields. onCreateView returns that same view after filling it from cache through CacheCenter, and
 * the first onStart starts a network refresh through dataCenter. A refresh is two chained POST
 * requests: one item at start_index 0, then nine more from start_index 1. Footer loads fetch ten
 * more from bottomInt, and each successful response is stored in StringCache under its request URL
 * so CacheCenter can serve the same pages offline.
 */
package com.zenbelix.activity;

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
import com.evrovio.adapter.CommonAdapter;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.Column;
import com.evrovio.entity.MsgNews;
import com.evrovio.entity.News;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.http.RequestParams;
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

public class ColumnFragment extends Fragment {

	/**
	 * Trimmed ids of the items in mListItems. addAllItem and removeAllItem keep it in step with
	 * that list so no id is shown twice.
	 */
	private HashMap<String, News> infoHashMap = new HashMap<String, News>();
	private ImageLoader imageLoader;
	private CommonAdapter mCommonAdapter;
	private PullToRefreshTchListView mPullToRefreshTchListView;
	private Gson gson;
	/**
	 * Shared by reference with CommonAdapter, so changes here show once the adapter is notified.
	 */
	private ArrayList<News> mListItems = new ArrayList<News>();
	/**
	 * Guards onStart so the automatic network refresh runs once per fragment instance.
	 */
	private boolean mCacheLoaded = false;
	private boolean mHasLoadedOnce= false;
	/**
	 * Last URL built by dataCenter or CacheCenter. Each request captures its own copy as mUrl, so
	 * a later overwrite does not change the key its response is cached under.
	 */
	private String mCacheUrlString;
	private int bottomInt;
	private View mMainView;
	private Column mColumnData;
	private StringCache mStringCache;
	/**
	 * Buffer that collects the first item and the nine that follow during a refresh, before they
	 * replace the list.
	 */
	private ArrayList<News> mCacheItems = new ArrayList<News>();
	
	// Used when the system recreates the page; the column then comes from the arguments.
	public ColumnFragment() {
	}

	/**
	 * Also stores the column in the arguments under "ColumnEntity", where onCreate reads it, so
	 * both constructors end up with the same column.
	 */
	public ColumnFragment(Column columnData) {
		mColumnData = columnData;
		Bundle args = new Bundle();
		args.putSerializable("ColumnEntity", columnData);
		setArguments(args);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisible() && isVisibleToUser && !mHasLoadedOnce && (mListItems == null)) {
			mHasLoadedOnce = true;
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
		// Read from the arguments rather than the field, since an instance made by the no-argument
		// constructor only has the column there.
		mColumnData = (Column) getArguments().getSerializable("ColumnEntity");
		Log.v("ColumnTrace", "ColumnFragment-->onCreate()" + mColumnData.getCatname());
		
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		gson = new Gson();
		// bottomInt is start_index for the next footer page. Each non-empty page adds 10 (10, 20,
		// 30…), and 0 means no more pages.
		bottomInt = 10;
		mStringCache = new StringCache(getActivity());
		
		// Inflated once with attachToRoot false; the pager container only supplies layout
		// parameters. Every onCreateView call returns this same view.
		mMainView = inflater.inflate(R.layout.index_listview, (ViewGroup) getActivity().findViewById(R.id.vp_test), false);
		mPullToRefreshTchListView = (PullToRefreshTchListView) mMainView.findViewById(R.id.friend_list);
		
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getActivity());
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.index_common_empty).showImageOnFail(R.drawable.index_common_empty).cacheInMemory(true) // 設置下載的圖片是否緩存在內存中
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		ImageLoader.getInstance().init(configuration);
		imageLoader = ImageLoader.getInstance();
		mCommonAdapter = new CommonAdapter(inflater, mListItems, getActivity(), imageLoader, options);
		mPullToRefreshTchListView.setAdapter(mCommonAdapter);
		
		mPullToRefreshTchListView.setOnRefreshListener(new PullToRefreshTchListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// The time label is passed to onRefreshComplete on both branches, so the indicator
				// closes even offline, where no request is made.
				SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				Date date = new Date();
				String StrTime = dataFormat.format(date);
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					mPullToRefreshTchListView.onRefreshComplete(StrTime);
					dataCenter("",mColumnData.getCatid(), "column_one");
				} else {
					Toast.makeText(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
					mPullToRefreshTchListView.onRefreshComplete(StrTime);
				}
			}

			@Override
			public void onFooterRefresh() {
				TextView loadMoreTextView = (TextView) mMainView.findViewById(R.id.loadmore_text);
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					// A bottomInt of 0 means an earlier footer load came back empty, so no request
					// is made and the footer is hidden.
					if(bottomInt == 0){
						Toast.makeText(getActivity(), "内容已发布完", Toast.LENGTH_SHORT).show();
						loadMoreTextView.setVisibility(View.GONE);
						mPullToRefreshTchListView.onLoadMoreComplete();
					}else{
						dataCenter("",mColumnData.getCatid(), "GetBottomData");
							loadMoreTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(bottomInt == 0){
						Toast.makeText(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
						loadMoreTextView.setVisibility(View.GONE);
						mPullToRefreshTchListView.onLoadMoreComplete();
					}else{
						// Offline, the next page is read from the cache entry stored when the same
						// offset was loaded online.
						CacheCenter(mColumnData.getCatid(), "BottomData");
						loadMoreTextView.setVisibility(View.VISIBLE);
					}
				}
			}

		});
		
		// Image loading pauses while the list scrolls and while it flings.
		mPullToRefreshTchListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("ColumnTrace", "ColumnFragment-->onCreateView()" + mColumnData.getCatname());
		// The kept view may still sit in an earlier container, and a view can have only one
		// parent, so it is detached before being returned again.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
			Log.v("ColumnTrace", "fragment1-->移除已存在的View");
		}
				
		// Cached pages appear at once on each view creation. On the first start, onStart follows
		// with a network refresh whose last step replaces them.
		CacheCenter(mColumnData.getCatid(), "column"); //数据缓存
		
		return mMainView;
	}
	
	/**
	 * This and the remaining lifecycle callbacks other than onStart only log the column name under
	 * the ColumnTrace tag.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("ColumnTrace", "ColumnFragment-->onDestroy()" + mColumnData.getCatname());
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("ColumnTrace", "ColumnFragment-->onPause()" + mColumnData.getCatname());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("ColumnTrace", "ColumnFragment-->onResume()" + mColumnData.getCatname());
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs again after each stop, but the flag limits the network refresh to the first
		// start; later refreshes need a pull.
		if (!mCacheLoaded) {
			dataCenter("", mColumnData.getCatid(), "column_one");
			mCacheLoaded = true;
		}
		Log.v("ColumnTrace", "ColumnFragment-->onStart()" + mColumnData.getCatname());
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("ColumnTrace", "ColumnFragment-->onStop()" + mColumnData.getCatname());
	}
	
	/**
	 * Steps of the loading chain, chosen by funName. Request steps build a URL and post it, naming
	 * the step that will handle the response; handling steps parse data as MsgNews. A refresh runs
	 * column_one, then column_common, then column_data. A footer load runs GetBottomData, then
	 * BottomLoadData.
	 */
	private void dataCenter(String data, String catid, String funName) {
		switch (funName) {
		case "column_one":
			mPullToRefreshTchListView.prepareForLoad();
			mCacheUrlString = DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid="
					+ catid + "&num=1&start_index=0&order=asc";
			RequestParams columnparams = new RequestParams();
			columnparams.put(DdgzSetConfig.POST_COLUMN_NAME, DdgzSetConfig.POST_COLUMN_TOP_DATA);
			DataByAsyncHttpClientPost(mCacheUrlString, catid, columnparams, "column_common");
			break;
		case "column_common":
			mCacheUrlString = DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid=" +
					catid + "&num=9&start_index=1&order=asc";
			RequestParams column_common_params = new RequestParams();
			column_common_params.put(DdgzSetConfig.POST_COLUMN_NAME, DdgzSetConfig.POST_COLUMN_DATA);
			MsgNews column_one = gson.fromJson(data, new TypeToken<MsgNews>(){}.getType());
			// The list from the first response becomes the buffer itself, and column_data appends
			// the next nine to it.
			mCacheItems = column_one.getNews();
			DataByAsyncHttpClientPost(mCacheUrlString, catid, column_common_params, "column_data");
			break;
			
		case "column_data":
			MsgNews column_common = gson.fromJson(data, new TypeToken<MsgNews>(){}.getType());
			for (int i = 0; i < column_common.getNews().size(); i++) {
				mCacheItems.add(column_common.getNews().get(i));
			}
			// The old list is dropped before the buffer is added, so a refresh replaces the list
			// rather than extending it. Clearing the buffer afterwards leaves mListItems intact
			// because addAllItem adds each element one by one.
			removeAllItem();
			addAllItem(mCacheItems);
			mCacheItems.clear();
			// The refresh covers start_index 0 to 9 (1 + 9 items), so the next footer page starts
			// at 10.
			bottomInt = 10;
			mPullToRefreshTchListView.onRefreshComplete();
			break;

		case "GetBottomData":
			mCacheUrlString = DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid=" +
					catid + "&num=10&start_index=" + String.valueOf(bottomInt) + "&order=asc";
			RequestParams GetBottomparams = new RequestParams();
			GetBottomparams.put(DdgzSetConfig.POST_COLUMN_NAME, DdgzSetConfig.POST_COLUMN_DATA);
			DataByAsyncHttpClientPost(mCacheUrlString, catid, GetBottomparams, "BottomLoadData");
			break;
			
		case "BottomLoadData":
			MsgNews bottomNews = gson.fromJson(data,new TypeToken<MsgNews>() {}.getType());

			// An empty page sets bottomInt to 0, which onFooterRefresh treats as the end.
			// Otherwise it advances by 10: a page fetched at 20 makes the next request start at
			// 30.
			if (bottomNews.getNews().size() == 0) {
				Toast.makeText(getActivity(), "已加载完", Toast.LENGTH_SHORT).show();
				bottomInt = 0;
			} else {
				addAllItem(bottomNews.getNews());
				bottomInt = bottomInt + 10;
			}
			mPullToRefreshTchListView.onLoadMoreComplete();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Posts params to mUrl on a new AsyncHttpClient for each call and hands the UTF-8 body to the
	 * dataCenter step named by funName.
	 */
	public void DataByAsyncHttpClientPost(final String mUrl, final String Catid, RequestParams params, final String funName) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(mUrl, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Once its step has used it, the response is cached under the exact request URL.
					// CacheCenter rebuilds the same strings to read it back, so both URL formats
					// must stay identical.
					String sendString = new String(responseBody, "UTF-8");
					dataCenter(sendString, Catid, funName);
					mStringCache.setStringData(mUrl, sendString);
				} catch (Exception e) {
					// An exception from decoding or from the step itself, such as a failed JSON
					// parse, lands here. That response is then never cached, because the cache
					// write comes after the step.
					onFailure(statusCode, headers, responseBody, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// No further dataCenter step runs; the refresh or load-more indicator is completed.
				error.printStackTrace();
				// Footer responses close the load-more indicator; every other step closes the
				// refresh indicator.
				if (funName.equals("BottomLoadData")) {
					mPullToRefreshTchListView.onLoadMoreComplete();
				} else {
					mPullToRefreshTchListView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Appends only items whose trimmed id is not already shown, so "12" and " 12 " count as one
	 * and the first kept wins. Overlapping pages therefore add nothing twice. The adapter is
	 * notified even when nothing was added.
	 */
	public void addAllItem(ArrayList<News> list) {
		if (mListItems != null) {
			for (int i = 0; i < list.size(); i++) {
				News infoEntity = list.get(i);
				if (!infoHashMap.containsKey(infoEntity.getId().trim())) {
					infoHashMap.put(infoEntity.getId().trim(), infoEntity);
					mListItems.add(infoEntity);
				}
			}
		}
		mCommonAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Clears the list and the id map together, so the ids of removed items can be added again.
	 */
	public void removeAllItem() {
		if (mListItems != null) {
			mListItems.clear();
			infoHashMap.clear();
		}
		mCommonAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears the same two collections as removeAllItem but does not notify the adapter, so the
	 * caller has to.
	 */
	public void removeItem(int ColumnInt){
		if(mListItems != null){
			mListItems.clear();
			infoHashMap.clear();
		}
		
	}
	/**
	 * 从本地缓存读取数据
	 * @param catid 栏目ID
	 * @param funName 方法选择标记
	 */
	@SuppressWarnings("unchecked")
	private void CacheCenter(String catid, String funName) {

		// Reads the cached first-item response and then the nine-item response, filling the buffer
		// in the same order as the network refresh before replacing the list.
		switch (funName) {
		case "column":
			try {
				MsgNews column_one = gson.fromJson(
						mStringCache.getStringData(DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid="
										+ catid + "&num=1&start_index=0&order=asc"),
						new TypeToken<MsgNews>() {
						}.getType());
				for (int i = 0; i < column_one.getNews().size(); i++) {
					mCacheItems.add(column_one.getNews().get(i));
				}

				MsgNews column_common = gson.fromJson(
						mStringCache.getStringData(DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid="
								+ catid + "&num=9&start_index=1&order=asc"),
						new TypeToken<MsgNews>() {
						}.getType());
				for (int i = 0; i < column_common.getNews().size(); i++) {
					mCacheItems.add(column_common.getNews().get(i));
				}

				removeAllItem();
				addAllItem(mCacheItems);
				mCacheItems.clear();
				bottomInt = 10;
			} catch (Exception e) {
			}
			// Outside the try, so the refresh indicator closes even when a read or parse throws
			// and the list is left as it was.
			mPullToRefreshTchListView.onRefreshComplete();
			break;

		case "BottomData":
			// Uses the GetBottomData URL for the current bottomInt, so it finds the page saved
			// under that offset.
			mCacheUrlString = DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid="
					+ catid + "&num=10&start_index="
					+ String.valueOf(bottomInt) + "&order=asc";
			try {
				MsgNews bottomNews = gson.fromJson(
						mStringCache.getStringData(mCacheUrlString),
						new TypeToken<MsgNews>() {
						}.getType());

				if (bottomNews.getNews().size() == 0) {
					Toast.makeText(getActivity(), "已加载完", Toast.LENGTH_SHORT).show();
					bottomInt = 0;
				} else {
					addAllItem(bottomNews.getNews());
					bottomInt += 10;
				}
				mPullToRefreshTchListView.onLoadMoreComplete();
			} catch (Exception e) {
				// A page that was never cached means no network, not the end of the list: the
				// offset is kept so that paging goes on once online.
				Toast.makeText(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
				mPullToRefreshTchListView.onLoadMoreComplete();
			}
			break;
		default:
			break;
		}
	}
	
}
