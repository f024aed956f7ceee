/*
 * Hosts a two-pane screen: a MySlidingPanelLayout holding a menu fragment and a content fragment,
 * which one transaction in onCreate puts into their containers. The pane's slide listener keeps
 * the close-menu button and the content header's back button in opposite states. The close button
 * shows only once the pane is fully open, and it is hidden while sliding or closed. OnPageChanged,
 * from OnSlideButtonClickListener, switches the layout's scroll-conflict mode so that page 0 lets
 * a rightward drag open the menu. Back is consumed, and it takes two presses within two seconds to
 * finish.
 */
package com.zenbelix.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

public class MainActivity extends FragmentActivity implements OnSlideButtonClickListener {

	private MySlidingPanelLayout slidingPaneLayout;
	private MenuFragment menuFragment;
	private ContentFragment contentFragment;
	private int maxMargin = 0;
	private ImageButton closeMenubtn;
	private Long mExitTime;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingpane_main_layout);
		
		slidingPaneLayout = (MySlidingPanelLayout) findViewById(R.id.slidingpanellayout);
		slidingPaneLayout.setSliderFadeColor(getResources().getColor(R.color.slidingFade));
		
		// Both fragments get this activity through their constructors; commit only schedules the
		// transaction, so their views do not exist yet when onCreate returns.
		menuFragment = new MenuFragment(this);
		contentFragment = new ContentFragment(this);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.slidingpane_menu, menuFragment);
		transaction.replace(R.id.slidingpane_content, contentFragment);
		transaction.commit();
		
		closeMenubtn = (ImageButton)findViewById(R.id.closeMenu);
		closeMenubtn.setVisibility(View.INVISIBLE);
		// Closes the pane and restores the back button at once, without waiting for onPanelClosed.
		closeMenubtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSlideClosePane();
				contentFragment.mHeadView.setButtonBackVisible();
			}
		});
		
		// Creation time counts as the last back press, so a back press within two seconds of start
		// finishes at once.
		mExitTime = System.currentTimeMillis();
		slidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
			
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// slideOffset runs from 0 (closed) to 1 (open); for example, with maxMargin 100 a
				// half-open pane gives 50 at top and bottom of the content view.
				int margin = (int)(maxMargin * slideOffset);
				FrameLayout.LayoutParams params = contentFragment.getCurrentViewParams();
				
				params.setMargins(0, margin, 0, margin);
				contentFragment.setCurrentViewParams(params);
				closeMenubtn.setVisibility(View.INVISIBLE);
				contentFragment.mHeadView.setButtonBackVisible();
			}
			
			@Override
			public void onPanelOpened(View panel) {
				panel.buildLayer();
				closeMenubtn.setVisibility(View.VISIBLE);
				contentFragment.mHeadView.setButtonBackInvisible();
			}
			
			@Override
			public void onPanelClosed(View panel) {
				closeMenubtn.setVisibility(View.INVISIBLE);
				contentFragment.mHeadView.setButtonBackVisible();
			}
		});
	}
	
	/**
	 * @return the slidingPaneLayout
	 */
	public SlidingPaneLayout getSlidingPaneLayout() {
		return slidingPaneLayout;
	}

	@Override
	public void onSlideButtonClick() {
		slidingPaneLayout.openPane();
	}

	public void onSlideClosePane() {
		slidingPaneLayout.closePane();
	}
	
	/**
	 * Returns openPane's result, which is true when the pane ends up open.
	 */
	public boolean openSlidePane() {
		return slidingPaneLayout.openPane();
	}
	
	@Override
	public void OnPageChanged(int current) {
		System.out.println("wwwwwwwwwww===>"+current);
		// Only page 0 turns the conflict mode on, letting rightward drags open the menu; on other
		// pages the pane intercepts only while it is open.
		if(current == 0){
			slidingPaneLayout.setHasScrollConflict(true);
		}
		else{
			slidingPaneLayout.setHasScrollConflict(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Presses at 0 s and 1.5 s finish the activity, while presses at 0 s and 3 s only show
			// the toast again and restart the two-second window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再次点击退出领导者", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			ret = true;
		} else {
			// Keys other than back get the default handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
