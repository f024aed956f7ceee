/*
 * Stores and reads string values by key in one private SharedPreferences file, opened once per
 * instance with a single editor reused by every write.
 */
package com.evrovio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String缓存（SharedPreferences存取）
 */
public class StringCache {

	private Context mContext;
	private SharedPreferences.Editor editor;
	private SharedPreferences mSharedPreferences;
	private String mFileName="zenbelixString";
	
	public StringCache(Context mContext){
		this.mContext = mContext;
		mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}
	
	/**
	 * 读取String类型数据
	 * @param Url 存储的键
	 * @return 已存的字符串，没有时返回空串
	 */
	public String getStringData(String Url) {
		// A missing key yields the empty string, so callers cannot tell an absent key from a
		// stored empty value.
		return mSharedPreferences.getString(Url, "");
	}
	
	/**
	 * 保存String类型数据
	 * @param Url 存储的键
	 * @param Data 存储的字符串
	 */
	public void setStringData(String Url,String Data){
		editor.putString(Url, Data);
		// commit writes synchronously before returning, so each save blocks the calling thread
		// until the file is written.
		editor.commit();
	}

}
