/*
 * Collects a feedback text and an email address, checks them, and sends both with fixed routing
 * parameters to the configured site URL. The reply arrives later through the asynchronous handler.
 * On success it clears the form and thanks the user; on failure it shows a timeout message.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrovio.config.DdgzSetConfig;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class FeedbackActivity extends Activity{
	private Button mButton;
	private EditText mContent;
	private EditText mEmail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_feedback);
		mContent = (EditText) findViewById(R.id.feedback_content);
		mEmail = (EditText) findViewById(R.id.feedback_email);
		mButton = (Button) findViewById(R.id.feedback_button);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!mEmail.getText().toString().trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")){
					Toast.makeText(FeedbackActivity.this, "请填写正确的邮箱地址", Toast.LENGTH_SHORT).show();
				}else if(mContent.getText().toString().equals("")){
					Toast.makeText(FeedbackActivity.this, "请您输入反馈意见", Toast.LENGTH_SHORT).show();
				}else{
					// m, c and a are fixed routing values sent with every submission; only
					// description and phoneoremail come from the form, both trimmed.
					RequestParams params = new RequestParams();
					params.put("m", "phone");
					params.put("c", "feedback_index");
					params.put("a", "init");
					params.put("description", mContent.getText().toString().trim());
					params.put("phoneoremail", mEmail.getText().toString().trim());
					postData(params);
				}
			}
		});
	}
	public void postData(RequestParams params) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Sent as a GET, so the parameters travel as the query string of SOURCE_SITE_URL. The call
		// returns at once, and one of the two callbacks runs later.
		asyncHttpClient.get(DdgzSetConfig.SOURCE_SITE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// UTF-8 is a charset every Java platform must support, so the catch
							// below is not expected to run. The decoded body is only printed.
							String sendString = new String(responseBody, "UTF-8");
							System.out.println(sendString);
							// The form is cleared only after a reply the handler counts as
							// success, so a failed send keeps what the user typed for another try.
							mContent.setText("");
							mEmail.setText("");
							Toast.makeText(FeedbackActivity.this,"感谢您的参与", Toast.LENGTH_SHORT).show();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}


					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						System.out.println("");
						// The toast tells the user the request timed out, whatever the failure
						// was.
						Toast.makeText(FeedbackActivity.this, "请求超时，请稍后重试", Toast.LENGTH_SHORT).show();

					}

				});
	}
}
