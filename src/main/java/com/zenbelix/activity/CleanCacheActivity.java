/*
 * Measures and clears two cache folders: the WebView cache under the app's files path and the
 * app's cache folder on external storage. onCreate puts both paths into mData and shows their
 * combined size. The button's listener deletes each folder in mData and resets the text.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovio.util.CacheCleanUtils;

import java.io.File;
import java.util.ArrayList;

public class CleanCacheActivity extends Activity {

	private TextView mTextView;
	private ArrayList<File> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
		setContentView(R.layout.activity_clean_cache);
		// Declared final so the click listener below can call deleteFile on the same helper.
		final CacheCleanUtils mCache = new CacheCleanUtils(this);
		mData = new ArrayList<File>();
		File htmlFile = new File(mCache.getFILESPATH() + "/webviewCache");
        File imageFile = new File(mCache.getSDPATH() + "/Android/data/" +mCache.getPackageName() + "/cache/");
        System.out.println("imageFile====>"+imageFile);
        mData.add(htmlFile);
        mData.add(imageFile);

		long Size = 0;
		String cacheString;

		// A folder whose size lookup throws adds nothing to the total, and the loop goes on with
		// the next one.
		for(int i = 0; i < mData.size(); i++){
			try {
				Size += CacheCleanUtils.getFolderSize(mData.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		cacheString = mCache.FormetFileSize(Size);
		System.out.println("mData====>"+mData);
		// The ".00B" form is shown as "0.0M", which is the same text the button writes after
		// clearing.
		if(cacheString.trim().equals(".00B")){
			cacheString = "0.0M";
		}
		mTextView = (TextView) findViewById(R.id.cleancache1);
		mTextView.setText(cacheString);

		Button mButton = (Button) findViewById(R.id.cachebut);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				for(int i=0; i<CleanCacheActivity.this.mData.size(); i++){
					mCache.deleteFile(CleanCacheActivity.this.mData.get(i));
				}
				// The text is reset without measuring again, so it reads "0.0M" whatever
				// deleteFile managed to remove.
				mTextView.setText("0.0M");
				Toast.makeText(CleanCacheActivity.this, "清除缓存成功！", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
