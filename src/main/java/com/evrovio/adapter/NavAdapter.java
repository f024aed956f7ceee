/*
 * Shows Column entries as menu_item cells with the column name and an icon loaded from the site
 * URL joined to the column's icon path. Clicking a cell starts PicVideoActivity for the columns
 * named "图片" or "视频" and NewsActivity for all others, passing the column id, name and description
 * as extras.
 */
package com.evrovio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelix.activity.NewsActivity;
import com.zenbelix.activity.PicVideoActivity;
import com.zenbelix.activity.R;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.Column;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 侧滑菜单的栏目格子：图标加栏目名，点击打开该栏目
 */
public class NavAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<Column> mData;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	public NavAdapter(Context context, ArrayList<Column> mData,
			ImageLoader imageLoader, DisplayImageOptions options, int type) {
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

		final Column mColumn = mData.get(position);

		ViewHolder mViewHolder;
		// Views are looked up once per inflated cell and reused from the tag when the cell is
		// recycled.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_item, null);
			mViewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			mViewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.ItemCatName);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.mTextView.setText(mColumn.getCatname());
		// The icon URL is the plain concatenation SITE_URL + caticon, with no separator added
		// between them.
		imageLoader.displayImage(DdgzSetConfig.SITE_URL + mColumn.getCaticon(),
				mViewHolder.mImageView, options);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target is chosen by an exact match on catname; any other name, including a
				// differently spelled one, goes to NewsActivity.
				Intent intent = new Intent();
				// 图片、视频栏目进入图文页，其余进入新闻列表
				if (mColumn.getCatname().equals("图片")
						|| mColumn.getCatname().equals("视频")) {
					intent.setClass(mContext, PicVideoActivity.class);
				} else {
					intent.setClass(mContext, NewsActivity.class);
				}
				// Both targets get the same three extras, so the activity choice alone decides how
				// the column is shown.
				intent.putExtra("catid", mColumn.getCatid());
				intent.putExtra("catname", mColumn.getCatname());
				intent.putExtra("catdescription", mColumn.getCatdescription());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}

}
