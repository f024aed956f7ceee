/*
 * Shows the comments of one news item passed in through the intent. onCreate reads the News,
 * starts a GET for its comment list and fills the title and time views. loadComments decodes the
 * body as UTF-8, strips markup with Html2Text and parses the rest with Gson into Comment objects.
 * It then hands them to refreshList, which binds a new CommentAdapter to the pull-to-refresh list.
 * Tapping the edit box opens a MsgPopupWindow for the same News, and the back button finishes the
 * activity.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.adapter.CommentAdapter;
import com.evrovio.entity.Comment;
import com.evrovio.entity.News;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.view.MsgPopupWindow;
import com.evrovio.view.PullToRefreshTchListView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class CommentActivity extends Activity {

	private PullToRefreshTchListView mPullToRefreshTchListView;
	private CommentAdapter mAdapter;
	private ArrayList<Comment> mListItems = new ArrayList<Comment>();
	SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
	private MsgPopupWindow menuWindow;

	private News mNews;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		// The intent must carry a bundle extra named "bundle" holding a News under "NewsEntity";
		// without it this line throws and the activity does not start.
		mNews = (News) getIntent().getBundleExtra("bundle").get("NewsEntity");
		// The comment id is built from the item's category and id, e.g. catid 5 and id 120 give
		// commentid=content_5-120-1.
		String urlString = "http://www.news-portal.example/index.php?m=comment&c=index&a=app_comm_lists&commentid=content_"
				+ mNews.getCatid() + "-" + mNews.getId() + "-1";
		System.out.println("urlString" + urlString);
		// The request starts before the list view is looked up below, and refreshList uses
		// mPullToRefreshTchListView, so the response has to be handled after onCreate has set it.
		loadComments(urlString);

		mPullToRefreshTchListView = (PullToRefreshTchListView) findViewById(R.id.comment_list);
		TextView titleView = (TextView) findViewById(R.id.comment_title);
		titleView.setText(mNews.getTitle());
		TextView view = (TextView) findViewById(R.id.copyfrom);
		TextView inputtimeView = (TextView) findViewById(R.id.inputtime);
		inputtimeView.setText(mNews.getInputtime());

		EditText mEditText = (EditText) findViewById(R.id.comment_edit);
		mEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new MsgPopupWindow for this News and shows it at the bottom
				// center of the window.
				menuWindow = new MsgPopupWindow(CommentActivity.this, mNews);
				menuWindow.showAtLocation((View) findViewById(R.id.comment_edit),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		Button mButton = (Button) findViewById(R.id.comment_back);
		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void loadComments(String mUrl) {

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		asyncHttpClient.get(mUrl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String sendString = new String(responseBody, "UTF-8");
					String relData = Html2Text(sendString);
					try {
						Gson gson = new Gson();
						// If Gson throws, the catch below drops the error and mListItems keeps its
						// previous value, which on first load is the empty list made at
						// construction, so the size check still runs.
						mListItems = gson.fromJson(relData,
								new TypeToken<ArrayList<Comment>>() {
								}.getType());
						// An empty body parses to null: no comments.
						if (mListItems == null) {
							mListItems = new ArrayList<Comment>();
						}
						refreshList(mListItems);
					} catch (Exception e) {

					}

					// With fewer than five comments, e.g. three, or none after a parse failure,
					// both the load-more and pull-to-refresh hint texts are hidden.
					if (mListItems.size() < 5) {
						TextView loadmoreTextView = (TextView) findViewById(R.id.loadmore_text);
						loadmoreTextView.setVisibility(View.GONE);
						TextView PullView = (TextView) findViewById(R.id.pull_to_refresh_text);
						PullView.setVisibility(View.GONE);

					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				System.out.println("2");
				Toast.makeText(CommentActivity.this, "请求超时，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void refreshList(ArrayList<Comment> arrayList) {
		// Each call replaces the adapter, so the list shows exactly arrayList.
		mAdapter = new CommentAdapter(this, arrayList);
		mPullToRefreshTchListView.setAdapter(mAdapter);
	}

	/**
	 * Applies eight case-insensitive regex replacements in order to the whole string and returns
	 * the result; if any step throws, the message is printed and the empty string is returned.
	 */
	public static String Html2Text(String inputString) {
		String htmlStr = inputString;
		String textStr = "";
		
		try {
			// Script and style blocks are removed first, together with their contents.
			String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; 																												
			String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; 
			// The div and span patterns need attributes ending in a quote, e.g. <div class="a"> is
			// removed but a bare <div> is not.
			String regEx_html = "<div[^>]+\">"; 
			String regEx_html1 = "<span[^>]+\">"; 
			String regEx_html2 = "<br.+?>";
			String regEx_html3 = "<[^>]/span>"; 
			String regEx_html4 = "<span>"; 
			String regEx_html5 = "<[^>]/div>"; 
			Pattern p_script = Pattern.compile(regEx_script,
					Pattern.CASE_INSENSITIVE);
			Matcher m_script = p_script.matcher(htmlStr);
			htmlStr = m_script.replaceAll(""); 

			Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
			Matcher m_style = p_style.matcher(htmlStr);
			htmlStr = m_style.replaceAll(""); 

			Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
			Matcher m_html = p_html.matcher(htmlStr);
			htmlStr = m_html.replaceAll(""); 																

			Pattern p_html1 = Pattern.compile(regEx_html1, Pattern.CASE_INSENSITIVE);
			Matcher m_html1 = p_html1.matcher(htmlStr);
			htmlStr = m_html1.replaceAll(""); 

			// Line breaks become CRLF, e.g. a<br />b turns into a, CRLF, b; the reluctant .+?
			// stops at the first closing bracket.
			Pattern p_html2 = Pattern.compile(regEx_html2, Pattern.CASE_INSENSITIVE);
			Matcher m_html2 = p_html2.matcher(htmlStr);
			htmlStr = m_html2.replaceAll("\r\n"); 

			Pattern p_html3 = Pattern.compile(regEx_html3, Pattern.CASE_INSENSITIVE);
			Matcher m_html3 = p_html3.matcher(htmlStr);
			htmlStr = m_html3.replaceAll(""); 

			Pattern p_html4 = Pattern.compile(regEx_html4, Pattern.CASE_INSENSITIVE);
			Matcher m_html4 = p_html4.matcher(htmlStr);
			htmlStr = m_html4.replaceAll(""); 
																												
			Pattern p_html5 = Pattern.compile(regEx_html5, Pattern.CASE_INSENSITIVE);
			Matcher m_html5 = p_html5.matcher(htmlStr);
			htmlStr = m_html5.replaceAll("\r\n"); 

			textStr = htmlStr;

		} catch (Exception e) {
			System.err.println("Html2Text: " + e.getMessage());
		}

		return textStr;// 返回文本字符串
	}

}
