/*
 * Compares the locally recorded version with the version in a cached JSON description of the
 * latest release. It then either offers an update, which starts a download service, or reports
 * that the app is current.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.Version;
import com.evrovio.util.StringCache;
import com.evrovio.util.UpdateService;

/** 
 * 版本跟新的页面
 */
public class SetUpAppActivity extends Activity {
	private MyApplication myApplication;  //Application
	private TextView mVersionTextView;    //显示是否有新版本的文字
	private TextView mContent;    //显示更新的内容
	private Button mButton;    //执行更新功能的按钮
	private Version mVersion;                 //新版本
	private StringCache mStringCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setupapp);
		// Stays 0 when the cached text is missing or can't be parsed, because the empty catch
		// swallows the error; the comparison then takes the up-to-date branch unless localVersion
		// is negative.
		float serverVersion = 0f;
		mVersionTextView = (TextView) findViewById(R.id.upappversion);
		mContent = (TextView) findViewById(R.id.upappcontent);
		mButton = (Button) findViewById(R.id.upappbut);
		mStringCache = new StringCache(this);
		
		// json解析
		Gson gson = new Gson();
		try {
			String serverVersionUrl = DdgzSetConfig.APP_UPAPPURL;
			String jsonContent = mStringCache.getStringData(serverVersionUrl);
			mVersion = gson.fromJson(jsonContent, new TypeToken<Version>() {}.getType());
			// Versions are compared as floats, so "1.10" parses to 1.1 and ranks below "1.2".
			serverVersion = Float.parseFloat(mVersion.getVersion());
			System.out.println("serverVersion------>"+serverVersionUrl);
		} catch (Exception e) {
		
		}
		
		myApplication = (MyApplication) getApplication();
		System.out.println("myApplication--localVersion---->" + MyApplication.localVersion);
		
		// This branch needs a parsed serverVersion, which is set only after mVersion was read, so
		// mVersion is non-null here.
		if (MyApplication.localVersion < serverVersion) {
			mVersionTextView.setText("可更新版本至v" + mVersion.getVersion());
			mContent.setText(mVersion.getDescription());
		
			//事件
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Passes the app name to the service and closes this screen, so the download
					// goes on in the service.
					Intent updateIntent = new Intent(SetUpAppActivity.this,UpdateService.class);
					updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
					startService(updateIntent);
					Toast.makeText(SetUpAppActivity.this,"下载程序启动成功", Toast.LENGTH_SHORT).show();
					mButton.setVisibility(View.GONE);
					finish();
				}
			});
		} else {
			mContent.setVisibility(View.GONE);
			mButton.setVisibility(View.GONE);
			mVersionTextView.setText("您的版本已经是最新版");
		}
	}
}
