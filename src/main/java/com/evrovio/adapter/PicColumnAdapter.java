/*
 * Binds News items to pic_gridview_item cells showing a thumbnail and a title in a font loaded
 * from the assets. It serves as a plain list adapter and is also built by PicVideoAdapter for its
 * picture grid. Each bind resets the click on the cell layout, which opens ReadImageActivity for
 * model id "3" and ReadActivity otherwise, with the News in a Bundle.
 */
package com.evrovio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbelix.activity.R;
import com.zenbelix.activity.ReadActivity;
import com.zenbelix.activity.ReadImageActivity;
import com.evrovio.entity.News;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片集的适配器（PicColumnActivity的列表和PicVideoAdapter的图片格子）：缩略图加标题，点击打开阅读页。
 */
public class PicColumnAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<News> mData;

	private Typeface typeFace;
	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	public PicColumnAdapter(ArrayList<News> mData, Context context,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super();
		mContext = context;
		this.mData = mData;
		// Loaded once in the constructor; PicVideoAdapter creates a new instance on each bind of
		// its picture row, so the asset is read again every time that row is bound.
		typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"FZJPSSJW.TTF");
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
		// On first inflation the title, image and cell layout are found and stored in the tag;
		// recycled cells skip the lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pic_gridview_item, null);
			mViewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.pic_Itemtitle);
			mViewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.pic_ItemImage);
			mViewHolder.mLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_Item);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.mTextView.setTypeface(typeFace);
		mViewHolder.mTextView.setText(mNews.getTitle());
		// 点击打开阅读页：图集(modelid为3)打开ReadImageActivity，其余打开ReadActivity
		mViewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("NewsEntity", mNews);
				intent.putExtra("bundle", bundle);
				// Model ids are compared as strings; only the ReadActivity path gets isPush, set
				// to false.
				if (mNews.getModelid().equals("3")) {
					intent.setClass(mContext, ReadImageActivity.class);
				} else {
					intent.putExtra("isPush", false);
					intent.setClass(mContext, ReadActivity.class);
				}
				mContext.startActivity(intent);
			}
		});
		// Called on every bind so a recycled cell's image is switched to this item's thumb.
		imageLoader.displayImage(mNews.getThumb(), mViewHolder.mImageView, options);
		return convertView;
	}

	private class ViewHolder {
		TextView mTextView;
		ImageView mImageView;
		LinearLayout mLinearLayout;
	}

}
