/*
 * Popup panel for writing and posting a comment on one News item, spanning the full width over a
 * translucent dark backdrop. The constructor inflates msg_popup and wires a close button, a
 * tap-outside dismiss and a post button. Posting checks the network, rejects blank text, builds
 * request parameters from the item's category and id plus the typed text, and hands them to
 * postData. postData sends them as a GET request and, on success, shows a thank-you toast and
 * closes the popup; a failure leaves it open with the text kept.
 */
package com.evrovio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenbelix.activity.R;
import com.evrovio.entity.News;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.http.RequestParams;
import com.evrovio.util.NetworkUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 留言框
 */
public class MsgPopupWindow extends PopupWindow {

	private Button msg_btn_post;
	private Button msg_btu_close;
	private EditText msg_content;
	private View mMenuView;
	private Context mContext;
	/**
	 * Supplies the catid and id that identify which item the comment belongs to.
	 */
	private News mNews;


	public MsgPopupWindow(Activity context, News news) {
		super(context);
		this.mContext = context;
		this.mNews = news;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.msg_popup, null);
		msg_btn_post = (Button) mMenuView.findViewById(R.id.msg_btn_post);
		msg_content = (EditText) mMenuView.findViewById(R.id.msg_content);
		msg_btu_close = (Button) mMenuView.findViewById(R.id.msg_btu_close);
		// 取消按钮
		msg_btu_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// y is relative to mMenuView, so a release above the top of pop_layout, the visible
			// box, counts as a tap outside and dismisses; returning true consumes every touch.
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		// 发表按钮
		msg_btn_post.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (NetworkUtils.isNetworkAvailable(mContext)) {
					String editString = msg_content.getText().toString().trim();

					// The text is trimmed first, so input of only spaces is rejected like empty
					// input.
					if (editString.equals("")) {
						Toast.makeText(mContext, "请填写留言内容", Toast.LENGTH_SHORT).show();
					} else {
						// Example: catid 12 and id " 345 " give "content_12-345-1"; the id is
						// trimmed here but sent untrimmed in the id parameter.
						String commentid = "content_" + mNews.getCatid() + "-"+ mNews.getId().trim() + "-1";
						// 设置请求参数
						RequestParams params = new RequestParams();
						params.put("m", "comment");
						params.put("c", "index");
						params.put("a", "app_post");
						params.put("id", mNews.getId());
						params.put("commentid", commentid);
						params.put("userid", "0");
						params.put("username", "领导者客户端用户");
						params.put("ip", "203.0.113.10");
						params.put("content", editString);
						postData(params); // 提交评论
					}

				} else {
					Toast.makeText(mContext, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * 提交数据
	 * @param params Http请求参数
	 */
	public void postData(RequestParams params) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// With GET the parameters are sent in the query string after the fixed site prefix.
		asyncHttpClient.get("http://www.news-site.example/index.php?siteid=6&", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					// UTF-8 is always supported, but the String constructor still forces the
					// checked exception to be caught.
					String sendString = new String(responseBody, "UTF-8");
					System.out.println(sendString);
					Toast.makeText(mContext, "评论成功,请等待小编审核。谢谢您的参与",Toast.LENGTH_SHORT).show();
					// The popup closes only after a successful response, so a failed post can be
					// retried.
					MsgPopupWindow.this.dismiss(); // 关闭当前窗口

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// 请求失败时不做处理
			}
		});
	}

}
