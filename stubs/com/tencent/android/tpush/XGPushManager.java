/*
 * Stand-in for the XG push SDK's manager (the push service is not rebuilt here; see README).
 * No push service is reachable, so registration always fails. A tapped push reaches an activity as
 * its intent's extras EXTRA_TITLE, EXTRA_CONTENT and EXTRA_CUSTOM_CONTENT.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {

	public static final String EXTRA_TITLE = "xg_title";
	public static final String EXTRA_CONTENT = "xg_content";
	public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";

	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onFail(null, -1, "no push service");
	}

	/** The push click carried by the activity's intent, or null when it was not opened by a push. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
			return null;
		}
		return new XGPushClickedResult(intent.getStringExtra(EXTRA_TITLE),
				intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
	}

	public static void onActivityStoped(Activity activity) {
	}
}
