/*
 * Shows saved News items as rows of the item layout with a title and a thumbnail loaded through
 * the given ImageLoader. Rows are recycled through a ViewHolder in the view tag, and each bind
 * sets a click on the whole row that opens ReadImageActivity for model id "3" and ReadActivity,
 * with isPush false, otherwise.
 */
package com.evrovio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelix.activity.R;
import com.zenbelix.activity.ReadActivity;
import com.zenbelix.activity.ReadImageActivity;
import com.evrovio.entity.News;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的收藏列表适配器：缩略图和标题，点击打开阅读页
 */
public class CollectMainAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<News> mData;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	public CollectMainAdapter(Context context, ArrayList<News> mData,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super();
		mContext = context;
		this.mData = mData;
		this.imageLoader = imageLoader;
		this.options = options;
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
		// Only a fresh inflation looks up the two child views; a recycled row takes them from its
		// tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.textTitle);
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.ImgUrl);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.mTextView.setText(mNews.getTitle());
		// Set on every bind so the recycled row's click refers to this position's News, not the
		// one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The News goes in as a Serializable under "NewsEntity", wrapped in a Bundle under
				// the "bundle" extra, the same keys the other News adapters here use.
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

		imageLoader.displayImage(mNews.getThumb(), mViewHolder.mImageView, options);

		return convertView;
	}

	private class ViewHolder {
		TextView mTextView;
		ImageView mImageView;
	}

}
