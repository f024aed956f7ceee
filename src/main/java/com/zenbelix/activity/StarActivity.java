/*
 * Splash screen: shows the start layout, then after SPLASH_DELAY milliseconds starts MainActivity
 * and finishes itself so Back does not return here.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 启动画面：显示片刻后进入主界面
 */
public class StarActivity extends Activity {

	/** 启动画面停留的时间（毫秒） **/
	private static final int SPLASH_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);

		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so the runnable runs on the UI thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(StarActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, SPLASH_DELAY);
	}
}
