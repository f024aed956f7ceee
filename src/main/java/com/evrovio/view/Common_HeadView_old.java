/*
 * Earlier title bar variant that inflates the same common_head layout, hides the search button and
 * gives the back button one of two roles chosen at construction. init needs the context to be an
 * Activity and takes the host class name from the text between the last dot and the '@' in its
 * toString.
 */
package com.evrovio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbelix.activity.R;
import com.zenbelix.activity.SetActivity;

public class Common_HeadView_old extends RelativeLayout {
	protected TextView mTextView;
	protected Button backButton;
	protected Button searchButton;
	protected Context mContext;
	protected Activity activity;
	private boolean setButtonBackground = false;

	public Common_HeadView_old(Context context) {
		super(context);
		init(context);
	}

	public Common_HeadView_old(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Common_HeadView_old(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		activity = (Activity) context;
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.common_head, this);
		final String contextString = mContext.toString();
		final String activityName = contextString.substring(
				contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
		mTextView = (TextView) findViewById(R.id.common_head_title);
		backButton = (Button) findViewById(R.id.setbutton);
		searchButton = (Button) findViewById(R.id.searchbutton);
		// Only the title and back button are used by this variant.
		searchButton.setVisibility(View.GONE);
		if (activityName.equals("MainActivity")) {
			setButtonBackground = true;
		}
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a MainActivity host the button opens SetActivity sliding in from the right;
				// in any other host it closes the host with a left-side animation.
				if (setButtonBackground) {
					Intent intent = new Intent();
					intent.setClass(mContext, SetActivity.class);
					mContext.startActivity(intent);
					activity.overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				} else {
					activity.overridePendingTransition(R.anim.pull_in_left,
							R.anim.push_out_left);
					activity.finish();
				}
			}
		
	});
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public void setText(int resid) {
		mTextView.setText(resid);
	}

	/**
	 * Replaces the listener installed in init, dropping both built-in behaviours.
	 */
	public void setOnBackClickListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}
}
