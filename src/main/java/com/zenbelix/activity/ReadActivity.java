/*
 * Shows one news item: its title and time as text and its portal page in a WebView, with buttons
 * to open comments and to save it as a favourite. The item arrives serialized inside the intent's
 * bundle extra, and that same bundle is passed on unchanged to CommentActivity. Pressing Back on a
 * screen that a push opened starts MainActivity first.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovio.entity.News;
import com.evrovio.util.DatabaseUtils;

/**
 * 文章阅读页：标题、时间，正文为门户上该新闻的页面；可评论、收藏
 */
public class ReadActivity extends Activity {

	private News mNews;
	/** 是否由推送打开 **/
	private boolean isPush;
	private TextView mCollectTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_read);
		// The intent must carry a Bundle named bundle that holds the News under NewsEntity;
		// without it this line throws.
		mNews = (News) getIntent().getBundleExtra("bundle").get("NewsEntity");
		isPush = getIntent().getBooleanExtra("isPush", false);

		TextView titleView = (TextView) findViewById(R.id.texttitle);
		titleView.setText(mNews.getTitle());
		TextView timeView = (TextView) findViewById(R.id.inputtime);
		timeView.setText(mNews.getInputtime());

		// 正文：加载门户上的文章页面
		WebView mWebView = (WebView) findViewById(R.id.readarticle_content);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(mNews.getUrl());

		mCollectTextView = (TextView) findViewById(R.id.collecttext);
		// 评论
		Button msgButton = (Button) findViewById(R.id.msgbutton);
		msgButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
				intent.setClass(ReadActivity.this, CommentActivity.class);
				startActivity(intent);
			}
		});
		// 收藏
		Button collectButton = (Button) findViewById(R.id.collectionbutton);
		collectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap opens the database for writing, creates the News table on first use,
				// saves the item, then closes. If opening fails, nothing happens and no message is
				// shown.
				DatabaseUtils mDatabaseUtils = new DatabaseUtils(ReadActivity.this);
				if (mDatabaseUtils.opWriteDatabase()) {
					if (!mDatabaseUtils.hasTable("News")) {
						mDatabaseUtils.createTable();
					}
					if (mDatabaseUtils.saveNews(mNews)) {
						Toast.makeText(ReadActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ReadActivity.this, "您已收藏过该文章", Toast.LENGTH_SHORT).show();
					}
					// Shown after a new save and after a repeat alike, since either way the
					// article is in the favourites.
					mCollectTextView.setText("已收藏");
					mDatabaseUtils.closeDatabase();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 推送打开时没有主界面在下面，返回时进入主界面
		if (isPush) {
			Intent intent = new Intent();
			intent.setClass(ReadActivity.this, MainActivity.class);
			startActivity(intent);
		}
		// This screen still finishes after MainActivity has been started.
		super.onBackPressed();
	}
}
