/*
 * Lists search result News items as serch_item rows showing only the title. Rows are recycled
 * through a ViewHolder in the view tag, and each bind sets a row click that opens
 * ReadImageActivity for model id "3" or ReadActivity otherwise, passing the News in a Bundle.
 */
package com.evrovio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbelix.activity.R;
import com.zenbelix.activity.ReadActivity;
import com.zenbelix.activity.ReadImageActivity;
import com.evrovio.entity.News;

import java.util.ArrayList;

/**
 * 搜索结果列表：每行一个标题，点击打开阅读页面
 */
public class SerchAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<News> mData;

	public SerchAdapter(ArrayList<News> mData, Context context) {
		super();
		this.mData = mData;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final News mNews = mData.get(position);

		ViewHolder mViewHolder;
		// Only a new row looks up its title view; recycled rows read it from the tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.serch_item, null);
			mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.serchtitle);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.mTextView.setText(mNews.getTitle());
		// 打开阅读页面
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The News goes in as a Serializable under "NewsEntity" and the Bundle under
				// "bundle"; only the ReadActivity path adds isPush false.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("NewsEntity", mNews);
				intent.putExtra("bundle", bundle);
				if (mNews.getModelid().equals("3")) {
					intent.setClass(mContext, ReadImageActivity.class);
				} else {
					intent.putExtra("isPush", false);
					intent.setClass(mContext, ReadActivity.class);
				}
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView mTextView;
	}

}
