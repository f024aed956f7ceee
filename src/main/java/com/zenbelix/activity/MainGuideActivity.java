/*
 * Launch screen that picks the next screen on each resume: the first-run guide, a pushed news
 * article, or the start-ad flow. onCreate registers with the XG push service, and onResume reads
 * any push click, parsing its custom JSON into mNews. It then asks GuideBoolean whether the guide
 * is still needed. Otherwise a push with parsed news opens ReadActivity; without one, the start-ad
 * list is fetched, or read from StringCache when offline. GetResultData then chooses
 * GuideAdvertActivity or StarActivity. Most paths finish this activity, and onPause reports the
 * stop to XGPushManager.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.util.StringCache;
import com.evrovio.entity.Advert;
import com.evrovio.entity.Advmsg;
import com.evrovio.entity.News;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.util.NetworkUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainGuideActivity extends Activity {

	public int IsGotoStarActivity;
	private Intent mIntent;
	private News mNews;

	/**
	 * 创建Gson解析JSON
	 */
	private Gson gson;

	private String mCacheUrlStringGuide;
	private StringCache mStringCacheGuide;

	private Context mContext;
	private XGPushClickedResult click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidemain);
		gson = new Gson();
		mContext = this;
		// Keyed by request URL, so the offline branch can read the last ad reply stored by
		// GetImageData.
		mStringCacheGuide = new StringCache(mContext);

		// 信鸽推送
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						System.out.println("+++ register push sucess. token:"
								+ data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush", "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg);
						System.out.println("+++ register push fail. token:"
								+ data + ", errCode:" + errCode + ",msg:" + msg);

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("devlog", "IndexFragment-->onResume()");
		// 信鸽推送
		click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			System.out.println("test ");

			String custom = click.getCustomContent();
			// Custom content must be JSON whose "key1" holds a News as JSON. Without it mNews stays
			// null and the start goes on as if there were no push.
			if (custom != null && custom.length() != 0) {
				try {
					JSONObject obj = new JSONObject(custom);
					String key1_json = obj.getString("key1");
					Gson gson = new Gson();
					// The TypeToken gives Gson the target type; title and description are then
					// taken from the notification itself, not from the JSON.
					mNews = gson.fromJson(key1_json, new TypeToken<News>() {
					}.getType());
					mNews.setTitle(click.getTitle());
					mNews.setDescription(click.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("test error");
				}
			}
		}
		boolean needsGuide = GuideBoolean.activityNeedsGuide(this, MainGuideActivity.class.getName());
		System.out.println("IsGotoStarActivity===="+needsGuide);
		// When activityNeedsGuide returns true, the flag is set and GuideActivity is shown instead
		// of any push or ad handling.
		if (  needsGuide ) {
			GuideBoolean.setIsGuided(this,MainGuideActivity.class.getName() );
			
			try {
				// If starting GuideActivity throws, the exception is only printed and this
				// activity is not finished.
				mIntent = new Intent();
				mIntent.setClass(MainGuideActivity.this, GuideActivity.class);
				startActivity(mIntent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else {
			if (click == null || mNews == null) {
				if (NetworkUtils.isNetworkAvailable(mContext)) {
					// The request is asynchronous; the finish below runs before its reply reaches
					// GetResultData.
					GetImageData("http://www.newsapp.example/index.php?m=phone&a=get_start_ad&siteid=6&sourcesiteid=1&spaceid=52&order=asc&show_all=1");
				} else {
					try {
						// Any failure to read or parse the cached reply lands in the catch, which
						// only shows a toast; no next screen is started.
						Gson gson = new Gson();
						Advmsg mAdmsg = gson.fromJson(mStringCacheGuide
								.getStringData("http://www.newsapp.example/index.php?m=phone&a=get_start_ad&siteid=6&sourcesiteid=1&spaceid=52&order=asc&show_all=1"),
								new TypeToken<Advmsg>() {
								}.getType());
						GetResultData(mAdmsg.getAdvertData());
					} catch (Exception e) {
						Toast.makeText(mContext,
								R.string.no_network_connection_toast,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				mIntent = new Intent();
				Bundle bundle = new Bundle();
				// The News travels as a Serializable inside a Bundle stored under "bundle", and
				// isPush marks the start as coming from a notification.
				bundle.putSerializable("NewsEntity", mNews);
				mIntent.putExtra("bundle", bundle);
				mIntent.putExtra("isPush", true);
				mIntent.setClass(MainGuideActivity.this, ReadActivity.class);
				startActivity(mIntent);
			}
			// Runs on every non-guide path, including while the online ad request is still
			// pending.
			finish();

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("devlog", "activity-->onDestroy()");
	}

	/*
	 * 请求启动广告数据并缓存
	 */
	public void GetImageData(String urlpath) {
		// Kept in a field so that the success handler caches the reply under the same key the
		// offline branch reads.
		mCacheUrlStringGuide = urlpath;

		AsyncHttpClient mAsyncHttp = new AsyncHttpClient();
		mAsyncHttp.get(mCacheUrlStringGuide, null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only status 200 is parsed; any other status, or any error while decoding
						// or parsing, falls back to an empty list and so to StarActivity.
						if (statusCode == 200) {
							try {
								String strings = new String(responseBody,
										"UTF-8");
								Advmsg mAdmsg = gson.fromJson(strings,
										new TypeToken<Advmsg>() {
										}.getType());
								GetResultData(mAdmsg.getAdvertData());
								// Cached only once it was read as ad data, so a bad reply keeps the
								// last good copy.
								mStringCacheGuide.setStringData(
										mCacheUrlStringGuide, strings);
								
							} catch (Exception e) {
								e.printStackTrace();
								GetResultData(new ArrayList<Advert>());
							}

						} else {
							System.out.println("链接错误");
							GetResultData(new ArrayList<Advert>());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						System.out.println(error);
						// Without ads the start goes on to the splash screen.
						GetResultData(new ArrayList<Advert>());
					}
				});
	}

	/* 处理数据的回调 */
	public void GetResultData(ArrayList<Advert> adverts) {
		// More than one advert opens GuideAdvertActivity with the count and the list; for example,
		// 2 adverts give AdvNum 2. A list of one goes to StarActivity, the same as an empty list.
		if (adverts.size() > 1) {
			mIntent = new Intent();
			mIntent.setClass(MainGuideActivity.this,
					GuideAdvertActivity.class);
			mIntent.putExtra("AdvNum", adverts.size());
			mIntent.putExtra("AdvContent", adverts);
			startActivity(mIntent);
		} else {
			mIntent = new Intent();
			mIntent.setClass(MainGuideActivity.this, StarActivity.class);
			startActivity(mIntent);
		}
		// Ends this activity after either choice, so back does not return to the launch screen.
		finish();
	}
}
