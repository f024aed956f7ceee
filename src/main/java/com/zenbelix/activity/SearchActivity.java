/*
 * Runs a keyword search against a remote endpoint and shows the results in a pull-to-refresh list,
 * where footer pulls fetch further pages of 10. A search click sends the trimmed keyword through
 * postData. postData's response handler passes the decoded body to HandleData, whose funName
 * switch picks the step: LoadData replaces the list and keeps the params, GetBottomData builds the
 * next-page URL, and BottomLoadData appends a page. mListData and infoHashMap change together in
 * addAllItem and removeAllItem, so each id appears once. bottomInt carries the paging offset from
 * one footer pull to the next.
 */
package com.zenbelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.adapter.SerchAdapter;
import com.evrovio.entity.MsgNews;
import com.evrovio.entity.News;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.http.RequestParams;
import com.evrovio.util.NetworkUtils;
import com.evrovio.view.PullToRefreshTchListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class SearchActivity extends Activity {
	private PullToRefreshTchListView mPullToRefreshTchListView;// 上下拉排序ListView
	/**
	 * Backing list shared with the adapter, changed in place so notifyDataSetChanged shows the
	 * edits.
	 */
	private ArrayList<News> mListData = new ArrayList<News>();
	/**
	 * Maps each trimmed news id to its entity so addAllItem can skip ids already listed; it is
	 * cleared together with mListData.
	 */
	private HashMap<String, News> infoHashMap = new HashMap<String, News>();
	/**
	 * A value of 0 means the last page came back empty; footer pulls then only show a toast until
	 * a new search resets it.
	 */
	private int bottomInt;//记录下拉加载数据
	private Button setButton;
	private SerchAdapter mSerchAdapter;
	private Button searchclick;
	private EditText search_edit;
	private Gson gson;
	/** 当前结果所属搜索的参数, 翻页沿用它 **/
	private RequestParams searchParams = new RequestParams();
	String urlString;
	String catUrl;
	/**
	 * Base search address; the count, offset and keyword parameters are added to it per request.
	 */
	String url ="http://www.portal.example/index.php?m=phone&a=search&siteid=6&sourcesiteid=1&search_type=1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
	
		// The first footer page asks from offset 10, and each non-empty page adds 10, so offsets
		// run 10, 20, 30 until an empty page sets 0.
		bottomInt = 10;
		gson = new Gson();
		this.setButton = (Button) findViewById(R.id.setbutton);
		this.searchclick = (Button) findViewById(R.id.searchclick);
		this.search_edit = (EditText) this.findViewById(R.id.search_edit);
		this.mPullToRefreshTchListView = (PullToRefreshTchListView) findViewById(R.id.serch_list);
		// 隐藏时间控件及刷新说明
		this.mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_updated_at).setVisibility(View.INVISIBLE);
		this.mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_text).setVisibility(View.INVISIBLE);
		this.mPullToRefreshTchListView.findViewById(R.id.loadmore_text).setVisibility(View.INVISIBLE);
		this.mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_image).setPadding(0,0,0,0);
		this.mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_header).setPadding(0,0,0,0);
		// 返回主界面
		this.setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SearchActivity.this.finish();
			}
		});
		// 上拉刷新
		mPullToRefreshTchListView.setOnRefreshListener(new PullToRefreshTchListView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				// A pull from the top only collapses the header and ends the refresh; it sends no
				// request.
				mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_header).setVisibility(View.INVISIBLE);
				mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.INVISIBLE);
				mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.INVISIBLE);
				mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_image).setPadding(0,0,0,0);
				mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_header).setPadding(0,0,0,0);
				mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_progress).setPadding(0,0,0,0);
				mPullToRefreshTchListView.findViewById(R.id.pull_to_refresh_progress).setMinimumHeight(0);
				mPullToRefreshTchListView.onRefreshComplete();
			}
			// 添加下拉加载监听
			@SuppressLint("ShowToast")
			@Override
			public void onFooterRefresh() {
				TextView loadmore_text = ((TextView) findViewById(R.id.loadmore_text));
				if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
					// Zero is set only by BottomLoadData after an empty page.
					if (bottomInt == 0) {
						Toast.makeText(SearchActivity.this, "内容已发布完", Toast.LENGTH_SHORT)
								.show();
						loadmore_text.setVisibility(View.GONE);
						loadmore_text.setVisibility(View.INVISIBLE);
						mPullToRefreshTchListView.onLoadMoreComplete();
					} else {
						loadmore_text.setVisibility(View.GONE);
						loadmore_text.setVisibility(View.INVISIBLE);
						// The footer pages the search whose results are shown, not what the box
						// holds now.
						HandleData(searchParams, url,"", "GetBottomData");
						// HandleData only starts an asynchronous request, so the text is shown
						// again before the page arrives.
						loadmore_text.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(SearchActivity.this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
				}
			}
		});

		searchclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断网络是否不可用,不可用则直接不进行网络请求,提示用户网络不可用
				if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
					String editString = search_edit.getText().toString().trim();
					// Blank or whitespace-only input is rejected before any request is made.
					if (editString.equals("")){
						Toast.makeText(SearchActivity.this, "请填写搜索内容", Toast.LENGTH_SHORT).show();
					} else {
						// New params are kept only once LoadData runs on a response, so a failed
						// search leaves paging on the previous query.
						RequestParams params = new RequestParams();
						params.put("keyword", editString);
						// The first page asks for 10 results from offset 0.
						postData(params,url + "&num=10&start_index=0","", "LoadData");   
					}
				} else {
					Toast.makeText(SearchActivity.this,R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The adapter reads mListData directly, so every later add or clear must be followed by
		// notifyDataSetChanged.
		this.mSerchAdapter = new SerchAdapter(mListData,this);
		mPullToRefreshTchListView.setAdapter(this.mSerchAdapter);

	}

	/**
	 * Appends entities whose trimmed id is not in infoHashMap yet, in the order received, then
	 * refreshes the adapter. For example, pages with ids a, b and then b, c add only c the second
	 * time. A null list or id throws; the catch prints it and the adapter is not refreshed.
	 */
	public void addAllItem(ArrayList<News> lstInfo) {
		try {
			if (this.mListData != null) {
				for (int i = 0; i < lstInfo.size(); i++) {
					News infoEntity = lstInfo.get(i);
					if (!this.infoHashMap.containsKey(infoEntity.getId()
							.trim())) {
						this.infoHashMap.put(infoEntity.getId().trim(),
								infoEntity);
						this.mListData.add(infoEntity);
					}
				}
			}
			this.mSerchAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		
		e.printStackTrace();
		}
	}

	/**
	 * Clears the list and the id map together so the next addAllItem accepts ids from the previous
	 * search again.
	 */
	public void removeAllItem() {
		try {
			if (this.mListData != null) {
				this.mListData.clear();
				this.infoHashMap.clear();
				this.mSerchAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches urlSerch with GET and hands the body, decoded as UTF-8, to HandleData under funName.
	 * The data argument is not used; a failure ends the step's loading state.
	 */
	public void postData(final RequestParams params,String urlSerch,final String data,final String funName) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(urlSerch, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String sendString = new String(responseBody, "UTF-8");
							// url is passed empty because the steps reached from here, LoadData
							// and BottomLoadData, do not read it.
							HandleData(params, "", sendString, funName);
						} catch (Exception e) {
							e.printStackTrace();
							// 返回内容无法解析时结束本步的加载状态
							if (funName.equals("BottomLoadData")) {
								mPullToRefreshTchListView.onLoadMoreComplete();
							} else {
								mPullToRefreshTchListView.onRefreshComplete();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						System.out.println("error"+error);
						// Footer page requests end the load-more state; any other step ends the
						// header refresh.
						if (funName.equals("BottomLoadData")) {
							mPullToRefreshTchListView.onLoadMoreComplete();// 处理完上拉加载
						} else {
							mPullToRefreshTchListView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Parse errors in the two parsing steps reach the catch in postData's onSuccess, which ends
	 * the loading state.
	 */
	private void HandleData(final RequestParams params, String url,String data, final String funName) {
		switch (funName) {
			case "GetBottomData":
				// The params go into the URL as text, so postData gets null params. With bottomInt
				// 20 the URL ends in &num=10&start_index=20& followed by params.
				String GetBottomurlString = url+ "&num="+ String.valueOf(10)+ "&start_index="+ String.valueOf(bottomInt)+ "&"+ params;
				postData(null,GetBottomurlString,data, "BottomLoadData");
				break;
			case "BottomLoadData":
				MsgNews bottomNews = gson.fromJson(data,new TypeToken<MsgNews>() {}.getType());
				// An empty page marks the end of the results.
				if (bottomNews.getNews().size() == 0) {
					Toast.makeText(this, "已加载完", Toast.LENGTH_SHORT).show();
					bottomInt = 0;
				} else {
					addAllItem(bottomNews.getNews());
					// The offset advances on any non-empty page, even one whose entries were all
					// duplicates and added nothing.
					bottomInt += 10;
				}
				mPullToRefreshTchListView.onLoadMoreComplete();// 处理完上拉加载
				break;
			case "LoadData":
				MsgNews serchData = gson.fromJson(data,new TypeToken<MsgNews>() {}.getType());
				// Clearing first lets the new results replace the old ones, and stops the id map
				// from blocking ids that are shown again.
				removeAllItem(); 
				addAllItem(serchData.getNews());
				// searchParams is set only here, so footer pages follow the last search that
				// loaded.
				searchParams = params;
				// Restarts paging at offset 10, which also reopens paging after an earlier empty
				// page.
				bottomInt = 10;
				mPullToRefreshTchListView.onRefreshComplete();// 处理完刷新
				break;
			default:
				break;
		}
	}
}
