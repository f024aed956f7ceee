/*
 * SlidingPaneLayout that narrows when it takes touch events from its children. In scroll-conflict
 * mode, set through setHasScrollConflict, it records the down position and lets the base class
 * judge only downs and rightward moves, so leftward drags reach the child. Otherwise it intercepts
 * only while the pane is open.
 */
package com.zenbelix.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MySlidingPanelLayout extends SlidingPaneLayout {

	private View mTargetView;
	private boolean scrollConflict = false;
	int lastX, lastY;

	public MySlidingPanelLayout(Context context) {
		super(context);
	}

	public MySlidingPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTargetView(View targetView) {
		mTargetView = targetView;
	}

	/**
	 * True only for a non-null target that is a HorizontalScrollView or a ViewPager.
	 */
	private boolean hasTargetView() {
		boolean hasTargetView = false;
		if (mTargetView != null
				&& (mTargetView instanceof HorizontalScrollView
				|| mTargetView instanceof ViewPager)) {
			hasTargetView = true;
		}
		return hasTargetView;
	}
	
	public void setHasScrollConflict(boolean hasScrollConflict) {
		scrollConflict = hasScrollConflict;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/** 当拦截触摸事件到达此位置的时候，返回true， 说明将onTouch拦截该事件 */
		if (scrollConflict) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) ev.getX();
				lastY = (int) ev.getY();
				return super.onInterceptTouchEvent(ev);

			case MotionEvent.ACTION_MOVE:
				// A down at x=100 and a move to x=80 give -20, so the child keeps the move; a move
				// to x=130 gives 30, and the base class decides.
				int deltaX = (int) ev.getX() - lastX;
				if (deltaX >= 0) {
					return super.onInterceptTouchEvent(ev);
				}
				return false;
			// Up, cancel and other actions fall through to the open-pane check below.
			default:
				break;
		}
		}

		// With scrollConflict off, touches are intercepted only while the pane is open, so a closed
		// pane is not dragged open here.
		if (isOpen()) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

}
