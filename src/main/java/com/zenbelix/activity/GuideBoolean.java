/*
 * Records which screens have already shown their guide pages, as one pipe-separated string under
 * one key of a private preferences file. activityNeedsGuide reads that string and checks whether a
 * name is in it. setIsGuided appends a name, so it belongs after a guide has been shown.
 */
package com.zenbelix.activity;

import android.content.Context;

public class GuideBoolean {
	private static final String KEY_GUIDE_ACTIVITY = "guide_activitys";
	/**
	 * 判断引导页面是够显示
	 */
	public static boolean activityNeedsGuide(Context _context, String _activityName) {
		boolean needsGuide = false;
		// A null context, a null name or an empty name gives false, so no guide is shown for them.
		if (_context != null && _activityName != null
				&& !"".equalsIgnoreCase(_activityName)) {
			String activitys = _context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");
			// After the first setIsGuided call the stored value looks like "|Main", which splits
			// into an empty string and "Main". Names match ignoring case.
			String[] activityArray = activitys.split("\\|");
			for (String str : activityArray) {
				if (_activityName.equalsIgnoreCase(str)) {
					return needsGuide; // false 
				}
			}
			needsGuide = true;
		}
		return needsGuide;
	}
	/**
	 * 引导页显示过后将其存储到SharedPreferences中去
	 */
	public static void setIsGuided(Context _context, String _activityName) {
		if (_context != null && _activityName != null && !"".equalsIgnoreCase(_activityName)) {
			String activitys = _context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");
			// 表示设置过了 就用newValue 在后面在添加"|"做参考
			StringBuilder newValue = new StringBuilder(activitys).append("|").append(_activityName);
			// The name is appended even if already present, so repeated calls grow the string.
			// commit writes synchronously before returning.
			_context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)
			.edit().putString(KEY_GUIDE_ACTIVITY, newValue.toString()).commit();
		}
	}
	public static final String SHAREDPREFERENCES_NAME = "my_prefile";


}
