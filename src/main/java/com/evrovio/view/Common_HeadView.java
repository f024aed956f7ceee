/*
 * Custom title bar that inflates the shared common_head layout into itself and wires a back/menu
 * button and a search button to its host Activity. Every constructor runs init, which requires the
 * context to be an Activity and derives the host class name from its toString to decide
 * main-screen styling. On the main screen the back button opens the host's slide pane and hides
 * itself when that call returns true. The search button launches SearchActivity. Callers then set
 * the title, switch between title and logo, toggle the back button, or replace its click handler.
 */
package com.evrovio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbelix.activity.MainActivity;
import com.zenbelix.activity.R;
import com.zenbelix.activity.SearchActivity;

public class Common_HeadView extends RelativeLayout {
		protected TextView mTextView_title;
		protected TextView mTextView_logo;
		protected Button backButton;
		protected Button searchButton;
		protected Context mContext;
		protected Activity activity;
		private Typeface typeFace;
		private boolean setButtonBackground = false;

		public Common_HeadView(Context context) {
			super(context);
			init(context);
		}

		public Common_HeadView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		public Common_HeadView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		private void init(Context context) {
			// The cast throws ClassCastException if the view is built with a non-Activity context.
			activity = (Activity) context;
			mContext = context;
			// The asset font is loaded on every construction and applied only to the title, not
			// the logo.
			typeFace = Typeface.createFromAsset(mContext.getAssets(),
					"FZJPSSJW.TTF");
			LayoutInflater.from(getContext()).inflate(R.layout.common_head, this);
			// This relies on the default Object.toString form; for example,
			// "com.zenbelix.activity.MainActivity@41a2c3" yields "MainActivity".
			final String contextString = mContext.toString();
			// 取出宿主Activity的类名
			final String activityName = contextString.substring(
					contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
			mTextView_logo = (TextView) findViewById(R.id.common_head_logo);
			mTextView_title = (TextView) findViewById(R.id.common_head_title);
			mTextView_title.setTypeface(typeFace);
			backButton = (Button) findViewById(R.id.setbutton);
			searchButton = (Button) findViewById(R.id.searchbutton);
			// Only a MainActivity host gets the settings-style drawable on the back button.
			if(activityName.equals("MainActivity")){
				setButtonBackground = true;
				backButton.setBackgroundResource(R.drawable.index_click_set);
				}
			
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// On the main screen the button opens the menu pane and hides once the pane is open.
					if(activity instanceof MainActivity && ((MainActivity)Common_HeadView.this.activity).openSlidePane()){
						setButtonBackInvisible();
						}
			}});
			
			// The search button keeps this handler in every host, since nothing here replaces it.
			searchButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					mIntent.setClass(activity, SearchActivity.class);
					activity.startActivity(mIntent);
					
				}
			});
		}

		public void setText(String text) {
			mTextView_title.setText(text);
		}
		
		
		/**
		 * INVISIBLE keeps the button's space in the layout, so the title does not shift when it is
		 * hidden.
		 */
		public void setButtonBackInvisible(){
			backButton.setVisibility(View.INVISIBLE);
			
		}
		public void setButtonBackVisible() {
			backButton.setVisibility(View.VISIBLE);
		}

		public void setText(int resid) {
			mTextView_title.setText(resid);
		}
		
		/**
		 * A ColumnInt of 0 shows the logo and ignores text; any other value, e.g. setText("News",
		 * 3), hides the logo and shows "News" as the title.
		 */
		public void setText(String text,int ColumnInt) {
			if(ColumnInt==0){
				mTextView_title.setVisibility(View.GONE);
				mTextView_logo.setVisibility(View.VISIBLE);
				}else{
				mTextView_title.setVisibility(View.VISIBLE);
				mTextView_logo.setVisibility(View.GONE);
				mTextView_title.setText(text);
				}
			
		}

		/**
		 * This replaces the listener set in init, so the slide-pane behaviour is lost.
		 */
		public void setOnBackClickListener(OnClickListener listener) {
			backButton.setOnClickListener(listener);
		}
	}
