/*
 * Binds a News list to a ListView with two row layouts: position 0 uses the large topitem layout
 * and every later position uses common_item. Both layouts fill the same ViewHolder fields (image,
 * title, time, views, column), so the binding code after inflation is shared. Declaring two view
 * types makes the ListView recycle each layout only into positions of the same type, which is why
 * a tag's holder always matches the row being bound. Each bind also resets the row click that
 * opens the reader screen.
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
 * 栏目列表：第一条为大图头条(topitem)，其余为普通条目(common_item)；点击打开阅读页
 */
public class CommonAdapter extends BaseAdapter {

	/**
	 * View type values must stay within 0 to getViewTypeCount() - 1, here 0 and 1.
	 */
	private static final int TYPE_TOP = 0;
	private static final int TYPE_COMMON = 1;

	private LayoutInflater mInflater;

	private ArrayList<News> mData;

	private Context mContext;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	public CommonAdapter(LayoutInflater inflater, ArrayList<News> mData,
			Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		super();
		mInflater = inflater;
		this.mData = mData;
		mContext = context;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first item is TYPE_TOP; with one item the list is that top row alone, with five
		// it is one top row and four common rows.
		return position == 0 ? TYPE_TOP : TYPE_COMMON;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final News mNews = mData.get(position);

		ViewHolder mViewHolder;
		// A recycled convertView is of the same view type as position, so its tag holds a holder
		// built from the matching layout.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			if (getItemViewType(position) == TYPE_TOP) {
				convertView = mInflater.inflate(R.layout.topitem, null);
				mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.TopImgUrl);
				mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.ToptextTitle);
				mViewHolder.mTextViewTime = (TextView) convertView.findViewById(R.id.TopTitleTime);
				mViewHolder.mTextViewViews = (TextView) convertView.findViewById(R.id.TopTitleViews);
				mViewHolder.mTextViewColumn = (TextView) convertView.findViewById(R.id.TopTitleColumn);
			} else {
				convertView = mInflater.inflate(R.layout.common_item, null);
				mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.CommonImgUrl);
				mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.CommontextTitle);
				mViewHolder.mTextViewTime = (TextView) convertView.findViewById(R.id.CommonTitleTime);
				mViewHolder.mTextViewViews = (TextView) convertView.findViewById(R.id.CommonTitleViews);
				mViewHolder.mTextViewColumn = (TextView) convertView.findViewById(R.id.CommonTitleColumn);
			}
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.mTextView.setText(mNews.getTitle());
		mViewHolder.mTextViewTime.setText(mNews.getInputtime());
		mViewHolder.mTextViewViews.setText(mNews.getViews());
		mViewHolder.mTextViewColumn.setText(mNews.getTypename());
		// The thumb is loaded into whichever ImageView this layout provides, large or small.
		imageLoader.displayImage(mNews.getThumb(), mViewHolder.mImageView, options);

		// Reattached per bind so the row opens the News it now shows, not the one it was first
		// bound to.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("NewsEntity", mNews);
				intent.putExtra("bundle", bundle);
				// 图集(modelid 3)进入看图页，其余进入文章页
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
		ImageView mImageView;
		TextView mTextView;
		TextView mTextViewTime;
		TextView mTextViewViews;
		TextView mTextViewColumn;
	}

}
