/*
 * Shows the news list of one column and keeps it filled through chained POST requests. HandleData
 * both builds requests and handles responses: request cases post with a callback name, and
 * ColumnDataByAsyncHttpClientPost feeds the decoded body back into HandleData under that name.
 * First load fetches item 0, clears the list and adds it, then fetches items 1 to 9. Pull refresh
 * refetches item 0, and the footer pages ten items at a time from bottomInt. mListData and
 * infoHashMap are shared state, kept in step by addAllItem and removeAllItem so an id is listed at
 * most once.
 */
package com.zenbelix.activity;

import android.annotation.SuppressLint;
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
import com.evrovio.adapter.CommonAdapter;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.Column;
import com.evrovio.entity.MsgNews;
import com.evrovio.entity.News;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.http.RequestParams;
import com.evrovio.view.PullToRefreshTchListView;
import com.evrovio.view.PullToRefreshTchListView.OnRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class CommonFragment extends Fragment {

	private HashMap<String, News> infoHashMap = new HashMap<String, News>();
	private ArrayList<News> mListData;
	private View mMainView;
	private PullToRefreshTchListView mPullToRefreshTchListView;
	private CommonAdapter mCommonAdapter;
	private Column mColumnData;
	private Gson gson;
	/**
	 * Start index of the next footer page. It is set to 10 on create and on pull refresh, and
	 * advanced by 10 per non-empty page: 10, 20, 30.
	 */
	private int bottomInt = 0;

	// Used when the system recreates the fragment; the column then comes from the arguments.
	public CommonFragment() {
	}

	/**
	 * The column is also stored in the arguments, because onCreate reads it back from there and
	 * overwrites the field.
	 */
	public CommonFragment(Column columnData) {
		mColumnData = columnData;
		Bundle args = new Bundle();
		args.putSerializable("ColumnEntity", columnData);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a Column under "ColumnEntity"; with the no-argument constructor
		// they have to be set before this runs.
		mColumnData = (Column) getArguments().getSerializable("ColumnEntity");
		Log.v("FragmentLog", "fragment1-->onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("FragmentLog", "fragment1-->onCreateView()");

		// The list, Gson and page start are reset on each view creation, so a recreated view pages
		// again from index 10.
		gson = new Gson();
		mListData = new ArrayList<News>();
		bottomInt = 10;
		mMainView = inflater.inflate(R.layout.index_listview, container, false);

		mPullToRefreshTchListView = (PullToRefreshTchListView) mMainView
				.findViewById(R.id.friend_list);

		// Starts the first request chain before the adapter is set below; the response cases use
		// mCommonAdapter, so they must run after this method returns.
		HandleData("", "", "initData");


		// 上下刷新接口
		mPullToRefreshTchListView
				.setOnRefreshListener(new OnRefreshListener() {

					// 下拉刷新
					@Override
					public void onPullRefresh() {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy年MM月dd日 HH:mm");
						String date = format.format(new Date());
						// The refresh header is closed with the current time at once, before the
						// new data has arrived.
						mPullToRefreshTchListView.onRefreshComplete(date);

						// 下拉刷新调用接口
						HandleData("", "", "GetTopData");

					}

					// 上拉加载
					@Override
					public void onFooterRefresh() {

						// 上拉加载调用接口
						TextView textView = (TextView) mMainView
								.findViewById(R.id.loadmore_text);
						// The next page starts at bottomInt; if the request or the parsing fails,
						// onFailure ends the load-more state.
						HandleData("", "", "GetBottomData");
						textView.setVisibility(View.VISIBLE);				
					}
				});
		// The shared ImageLoader is initialised with default settings for this activity before the
		// adapter receives it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		mCommonAdapter = new CommonAdapter(inflater, mListData, getActivity(), ImageLoader.getInstance(), null);
		mPullToRefreshTchListView.setAdapter(mCommonAdapter);
		// If the inflated view already has a parent, that parent's children are removed from the
		// layout before the view is returned.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
			Log.v("FragmentLog", "fragment1-->移除已存在的View");
		}
		return mMainView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.v("FragmentLog", "fragment1-->onDestroy()");
	}

	@Override
	public void onPause() {

		super.onPause();
		Log.v("FragmentLog", "fragment1-->onPause()");
	}

	@Override
	public void onResume() {

		super.onResume();
		Log.v("FragmentLog", "fragment1-->onResume()");
	}

	@Override
	public void onStart() {

		super.onStart();
		Log.v("FragmentLog", "fragment1-->onStart()");
	}

	@Override
	public void onStop() {

		super.onStop();
		Log.v("FragmentLog", "fragment1-->onStop()");
	}

	/**
	 * data holds the response body only in the response cases; url is not read by any case.
	 */
	private void HandleData(String data, String url, String funName) {
		switch (funName) {
		case "initData":
			// num is the item count and start_index the offset, e.g. num=1&start_index=0 asks for
			// the first item only.
			String urlString = DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid="
					+ mColumnData.getCatid()
					+ "&num=1&start_index=0&order=asc";
			RequestParams params = new RequestParams();
			params.put(
					DdgzSetConfig.POST_COLUMN_NAME,
					DdgzSetConfig.POST_COLUMN_TOP_DATA);
			ColumnDataByAsyncHttpClientPost(urlString, params, "NavOnClick");

			break;

		case "NavOnClick":

			String nextUrlString = DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid="
					+ mColumnData.getCatid()
					+ "&num=9&start_index=1&order=asc";
			RequestParams nextParams = new RequestParams();
			nextParams
					.put(DdgzSetConfig.POST_COLUMN_NAME,
							DdgzSetConfig.POST_COLUMN_DATA);
			MsgNews Data = gson.fromJson(data, new TypeToken<MsgNews>() {
			}.getType());
			// The list is cleared only here, after the first item has arrived, so the old entries
			// stay visible while the request runs.
			removeAllItem();
			addAllItem(Data.getNews());
			ColumnDataByAsyncHttpClientPost(nextUrlString, nextParams,
					"LoadData");

			break;

			// 上拉刷新
		case "GetBottomData":
		
			String GetBottomurlString = DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid="
					+ mColumnData.getCatid()
					+ "&num=10&start_index="
					+ String.valueOf(bottomInt)
					+ "&order=asc";
			
			RequestParams GetBottomparams = new RequestParams();
			GetBottomparams
					.put(DdgzSetConfig.POST_COLUMN_NAME,
							DdgzSetConfig.POST_COLUMN_DATA);
			ColumnDataByAsyncHttpClientPost(GetBottomurlString, GetBottomparams,
					"BottomLoadData");

			break;

		case "BottomLoadData":

			MsgNews bottomNews = gson.fromJson(data,
					new TypeToken<MsgNews>() {
					}.getType());
			// An empty page leaves bottomInt unchanged, so the next footer pull asks for the same
			// offset again.
			if (bottomNews.getNews().size() == 0) {
				Toast.makeText(getActivity(), "已加载完", Toast.LENGTH_SHORT)
						.show();

			} else {
					addAllItem(bottomNews.getNews());
					// The offset grows by 10 however many items came back, e.g. a page of 4 still
					// moves it from 20 to 30.
					bottomInt = bottomInt + 10;

			}
			mPullToRefreshTchListView.onLoadMoreComplete();
			break;
			// 下拉刷新
		case "GetTopData":

			String GetTopurlString = DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid="
					+ mColumnData.getCatid()
					+ "&num=1&start_index=0&order=asc";
			RequestParams GetTopparams = new RequestParams();
			GetTopparams.put(
					DdgzSetConfig.POST_COLUMN_NAME,
					DdgzSetConfig.POST_COLUMN_TOP_DATA);
			ColumnDataByAsyncHttpClientPost(GetTopurlString, GetTopparams,
					"TopLoadData");

			break;
		case "TopLoadData":
			MsgNews GetTopData = gson.fromJson(data,
					new TypeToken<MsgNews>() {
					}.getType());
					// The list is not cleared: the top item is skipped if its id is already
					// listed, and otherwise appended at the end.
					addAllItem(GetTopData.getNews());
			// Resetting to 10 makes the next footer pull ask again for items 10 onward.
			bottomInt = 10;

			mPullToRefreshTchListView.onRefreshComplete();

			break;

		case "TopLoadDataOne": {

			String GetTopNextUrlString = DdgzSetConfig.SOURCE_SITE_URL + DdgzSetConfig.COMMON_COLUMN_URL + "catid="
					+ mColumnData.getCatid()
					+ "&num=9&start_index=1&order=asc";
			RequestParams GetTopNextParams = new RequestParams();
			GetTopNextParams
					.put(DdgzSetConfig.POST_COLUMN_NAME,
							DdgzSetConfig.POST_COLUMN_DATA);
			MsgNews GetTopOneData = gson.fromJson(data,
					new TypeToken<MsgNews>() {
					}.getType());
			removeAllItem();
			addAllItem(GetTopOneData.getNews());
			ColumnDataByAsyncHttpClientPost(GetTopNextUrlString,
					GetTopNextParams, "TopLoadData");

			break;
		}
		case "LoadData":
			MsgNews LoadData = gson.fromJson(data,
					new TypeToken<MsgNews>() {
					}.getType());
			addAllItem(LoadData.getNews());
			mPullToRefreshTchListView.onRefreshComplete();
			break;
		}

	}

	/**
	 * Posts params to mUrl and hands the UTF-8 body to HandleData under funName. On failure, or
	 * when HandleData can't read the body, the list's refresh or load-more indicator is completed.
	 */
	public void ColumnDataByAsyncHttpClientPost(String mUrl,
			RequestParams params, final String funName) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(mUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String sendString = new String(responseBody, "UTF-8");

					HandleData(sendString, "", funName);
				} catch (Exception e) {
					onFailure(statusCode, headers, responseBody, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// 请求失败，调用此回调方法
				error.printStackTrace();
				// Load-more requests close the footer; every other callback name closes the
				// pull-refresh header, the first load included.
				if (funName.equals("BottomLoadData")) {
					mPullToRefreshTchListView.onLoadMoreComplete();
				} else {
					mPullToRefreshTchListView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * 
	 * 向列表尾部追加数据（跳过已存在的项）
	 * 
	 * 
	 */
	public void addAllItem(ArrayList<News> list) {

		if (mListData != null) {
			for (int i = 0; i < list.size(); i++) {
				News infoEntity = list.get(i);

				// Ids are trimmed before lookup, so "42" and " 42 " count as the same item, and
				// the first copy seen is kept.
				if (!infoHashMap.containsKey(infoEntity.getId().trim())) {

					infoHashMap.put(infoEntity.getId().trim(), infoEntity);
					mListData.add(infoEntity);

				}
			}

		}
		// The adapter is notified even when nothing was added.
		mCommonAdapter.notifyDataSetChanged();
	}

	/**
	 * 清除列表项里的所有内容
	 * 
	 * 
	 */

	public void removeAllItem() {
		if (mListData != null) {
			mListData.clear();
			// The id map is cleared with the list; otherwise reloaded items would be skipped as
			// duplicates and never shown again.
			infoHashMap.clear();
			mCommonAdapter.notifyDataSetChanged();
		}
	}
}
