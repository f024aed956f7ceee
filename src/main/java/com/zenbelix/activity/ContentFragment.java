/*
 * Holds the main content page: a header view above a ViewPager with one page per visible column.
 * onCreateView loads the column list from the network when it is available, or else from the copy
 * cached by the last successful load. Either path ends in refreshNavList, which builds the pages
 * and sets the pager adapter. Page changes are forwarded to the host activity when it implements
 * OnSlideButtonClickListener, and they update the header title.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.util.StringCache;
import com.evrovio.adapter.MainListView;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.Column;
import com.evrovio.entity.Msg;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.util.NetworkUtils;
import com.evrovio.view.Common_HeadView;

import java.util.ArrayList;

import org.apache.http.Header;

public class ContentFragment extends Fragment {

	private static ViewPager viewPager;

	private View currentView;

	private Gson gson;

	private ArrayList<android.support.v4.app.Fragment> PullToRefreshList;

	/**
	 * 客户端内容的标题
	 */
	public Common_HeadView mHeadView;
	private ArrayList<Column> mShowCloumnItems = new ArrayList<Column>();

	private ArrayList<Column> mPicVideoCloumnItems = new ArrayList<Column>();

	private OnSlideButtonClickListener slideButtonClickListener;

	private MainActivity mContext;

	private StringCache mStringCache;

	// 系统重建页面时使用
	public ContentFragment() {
	}

	public ContentFragment(MainActivity mainActivity) {
		// Stores the host activity; mContext is not read by any method here.
		mContext = mainActivity;
	}

	/**
	 * Both layout accessors use currentView, so they work only after onCreateView has run.
	 */
	public void setCurrentViewParams(FrameLayout.LayoutParams params) {
		currentView.setLayoutParams(params);
	}

	public FrameLayout.LayoutParams getCurrentViewParams() {
		return (FrameLayout.LayoutParams) currentView.getLayoutParams();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.slidingpane_content_layout,
				container, false);

		viewPager = (ViewPager) currentView.findViewById(R.id.vp_test);

		mHeadView = (Common_HeadView) currentView
				.findViewById(R.id.comon_headview);

		mHeadView.setText("", 0);

		gson = new Gson();
		PullToRefreshList = new ArrayList<android.support.v4.app.Fragment>();

		mStringCache = new StringCache(getActivity());

		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadColumns(DdgzSetConfig.APP_COLUMNURL);
		} else {
			initList(DdgzSetConfig.APP_COLUMNURL);
		}

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					public void onPageScrollStateChanged(int state) {
					}

					// Page 0 is the index page, so page n shows the title of visible column n - 1,
					// e.g. page 3 uses mShowCloumnItems index 2; the position is passed to the
					// header as well.
					public void onPageSelected(int position) {
						if (slideButtonClickListener != null) {
							slideButtonClickListener.OnPageChanged(position);
						}
						if (position == 0) {
							mHeadView.setText("", 0);
						} else {

							mHeadView.setText(mShowCloumnItems.get(
									position - 1).getCatname(), position);
						}

					}
				});
		viewPager.setOffscreenPageLimit(0);

		return currentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener stays null when the host does not implement the interface, and page changes
		// are then not forwarded.
		if (activity instanceof OnSlideButtonClickListener) {
			slideButtonClickListener = (OnSlideButtonClickListener) activity;
		}
	}

	public void loadColumns(final String mUrl) {

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		asyncHttpClient.get(mUrl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A page that has already left (e.g. one the recreated activity replaced) builds
				// no pager.
				if (getActivity() == null) {
					return;
				}
				try {
					String sendString = new String(responseBody, "UTF-8");

					Msg ColumnData = gson.fromJson(sendString,
							new TypeToken<Msg>() {
							}.getType());

					refreshNavList(ColumnData.getColumn());
					// Once used, the raw body is stored under the request URL, and initList reads
					// it back under the same URL.
					mStringCache.setStringData(mUrl, sendString);

				} catch (Exception e) {

					// A parse or build error lands in onFailure and shows the toast; the cache
					// write above is skipped, so the stored copy stays as it was.
					onFailure(statusCode, headers, responseBody, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				Toast.makeText(getActivity(), "请求超时，请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Only columns whose hide value is "0" become pages, so the order is the index page first,
	 * then the visible columns in the order received.
	 */
	protected void refreshNavList(ArrayList<Column> arrayList) {
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).getHide().equals("0")) {
				mShowCloumnItems.add(arrayList.get(i));
			}
		}

		IndexFragment mIndexFragment = new IndexFragment(getActivity());

		PullToRefreshList.add(mIndexFragment);
		for (int i = 0; i < mShowCloumnItems.size(); i++) {
			// A column whose name equals this literal gets a PicVideoFragment instead of a
			// ColumnFragment, and that fragment receives the shared mPicVideoCloumnItems list
			// rather than the single column.
			if (mShowCloumnItems.get(i).getCatname().equals("图片")) {
				mPicVideoCloumnItems.add(mShowCloumnItems.get(i));
				PicVideoFragment mPicVideoFragment = new PicVideoFragment(
						mPicVideoCloumnItems);
				PullToRefreshList.add(mPicVideoFragment);
			} else {

				ColumnFragment mColumnFragment = new ColumnFragment(
						mShowCloumnItems.get(i));
				PullToRefreshList.add(mColumnFragment);
			}
		}
		// The host must be a MainActivity, since its support fragment manager backs the pager
		// adapter.
		MainListView mainListView = new MainListView(((MainActivity) getActivity())
				.getSupportFragmentManager(), PullToRefreshList);
		viewPager.setAdapter(mainListView);
	}

	private void initList(String mUrl) {

		try {

			String stringData = mStringCache.getStringData(mUrl);
			// If nothing is cached or parsing fails, no pager adapter is set and the no-network
			// toast shows.
			Msg ColumnData = gson.fromJson(stringData,

					new TypeToken<Msg>() {
					}.getType());

			refreshNavList(ColumnData.getColumn());

		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.no_network_connection_toast,
					Toast.LENGTH_SHORT).show();
		}

	}

}
