/*
 * A ListView with a header that the user pulls down to ask for a refresh, and a footer that asks
 * for more items. Touch moves drive a small state machine that showState renders by swapping the
 * header's texts and icons and setting its top padding; a negative padding hides the header. The
 * list also listens to its own scrolling to load more when the footer comes into view, and
 * forwards scroll events to any listener the caller set. Callers must call onRefreshComplete and
 * onLoadMoreComplete when their loads finish. Until then the header stays open and further loads
 * of that kind are blocked.
 */
package com.evrovio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbelix.activity.R;

/**
 * 下拉刷新、底部加载更多的ListView。 Pulling the head down past its height and letting go calls
 * onPullRefresh; a tap on the foot, or scrolling to it, calls onFooterRefresh.
 */
public class PullToRefreshTchListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onPullRefresh();

		void onFooterRefresh();
	}

	/**
	 * mState changes only through showState, which init, the public refresh methods and the touch
	 * handling call.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mUpdatedAtText;
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	/**
	 * Measured once in init; the header is hidden by a top padding of minus this height.
	 */
	private int mHeaderHeight;
	private int mState = DONE;
	/**
	 * True from loadMore until onLoadMoreComplete, so footer taps and scrolling to the end cannot
	 * start a second load.
	 */
	private boolean mLoadingMore = false;
	/**
	 * Finger y at touch down, or -1 when the list was not at its top, which turns pulling off for
	 * that gesture.
	 */
	private float mStartY = -1;
	private OnRefreshListener mOnRefreshListener;
	/**
	 * The caller's scroll listener, called after the list's own handling.
	 */
	private OnScrollListener mOnScrollListener;

	public PullToRefreshTchListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshTchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshTchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAtText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// Measuring with an unspecified size gives the header's natural height before any layout
		// pass.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// The header is not selectable and carries no data object.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.loadmore_footer, this, false);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.loadmore_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.loadmore_text);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooterView, null, false);

		// Registers through super because this class's own setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		// Starts hidden, because DONE sets the header padding to minus its height.
		showState(DONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Callers' scroll listeners (image loading pauses) are kept beside the list's own. */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/** 显示正在刷新的头部 */
	public void prepareForLoad() {
		// Shows the refreshing header without a pull, for a load the caller starts itself;
		// onPullRefresh is not called.
		showState(REFRESHING);
	}

	/** 刷新完成 */
	public void onRefreshComplete() {
		showState(DONE);
	}

	/** 刷新完成，并显示刷新时间 */
	public void onRefreshComplete(String time) {
		mUpdatedAtText.setText(time);
		onRefreshComplete();
	}

	/** 加载更多完成 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.loadmore_label);
	}

	private void loadMore() {
		// The call is ignored while a load is running or when no listener is set, and the footer
		// text then stays as it is.
		if (mLoadingMore || mOnRefreshListener == null) {
			return;
		}
		mLoadingMore = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.loading_label);
		mOnRefreshListener.onFooterRefresh();
	}

	private void showState(int state) {
		mState = state;
		switch (state) {
		// The pull and release states keep the padding that onTouchEvent set, so the header
		// follows the finger.
		case PULL_TO_REFRESH:
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			mHeaderImage.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			// A top padding of zero shows the whole header while refreshing.
			setHeaderPadding(0);
			break;
		default:
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			// A negative padding equal to the height pushes the header fully out of view.
			setHeaderPadding(-mHeaderHeight);
			break;
		}
	}

	private void setHeaderPadding(int top) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top,
				mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the gesture starts with the first row, the header, in
			// view.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY >= 0 && mState != REFRESHING) {
				// Movement is halved to resist the drag. With a 120 px header, a 300 px drag gives
				// pulled 150, which reaches the height, so the state becomes release and the
				// padding 150 - 120 = 30 px.
				int pulled = (int) ((ev.getY() - mStartY) / 2);
				// A drag back up to or above the start point leaves the state and padding as they
				// were.
				if (pulled > 0) {
					showState(pulled >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					setHeaderPadding(pulled - mHeaderHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go after reaching the height starts a refresh, and letting go earlier hides
			// the header again; in the other states a release changes nothing.
			if (mState == RELEASE_TO_REFRESH) {
				showState(REFRESHING);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onPullRefresh();
				}
			} else if (mState == PULL_TO_REFRESH) {
				showState(DONE);
			}
			mStartY = -1;
			break;
		default:
			break;
		}
		// The event always reaches ListView too, so normal scrolling works during and after a
		// pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With a header and footer added, getAdapter returns the wrapping adapter, so count - 1 is
		// the footer's position. The count check against the header and footer views keeps a list
		// with no items from loading more on its own.
		if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
				&& getLastVisiblePosition() == getAdapter().getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			loadMore();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll positions are only forwarded; the list itself acts on scroll-state changes.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
