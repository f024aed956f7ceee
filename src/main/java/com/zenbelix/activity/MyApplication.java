/*
 * Reads the installed versionName once at start into a static float that version checks compare
 * against.
 */
package com.zenbelix.activity;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * 应用程序：启动时读出本地版本号，供版本检查比较
 */
public class MyApplication extends Application {

	/** 本地版本号（versionName） */
	public static float localVersion = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// A versionName of 1.2 becomes 1.2f; if the package lookup fails the value stays 0.
			localVersion = Float.parseFloat(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
