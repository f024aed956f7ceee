/*
 * Shows the about screen from its layout, without a title bar.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 关于我们：介绍文字与联系方式（均在布局中）
 */
public class AboutMeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_me);
	}

}
