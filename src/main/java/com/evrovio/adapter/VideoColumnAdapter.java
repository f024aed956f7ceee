/*
 * Feeds a list of News items into an Android list view, one row per item, in list order. getView
 * reuses a recycled row through its CommonViewHolder tag, or inflates a new one. It fills the
 * title, time, views and type name in a font loaded once from the app assets. It hands the
 * thumbnail to the ImageLoader and options supplied by the caller, and a tap on a row opens a
 * reading screen for that row's item.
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

public class VideoColumnAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Backing list, held by reference: getCount and getItem read it live, so changes made by its
	 * owner show up once the owning view refreshes.
	 */
	private ArrayList<News> mData;

	/**
	 * Loaded once in the constructor and applied to the four text views of every row on each
	 * getView call.
	 */
	private Typeface typeFace;
	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	/**
	 * The font is read from the context's assets here, once per adapter, rather than once per row.
	 */
	public VideoColumnAdapter(ArrayList<News> mData, Context context,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super();
		mContext = context;
		this.mData = mData;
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

		// The position doubles as the id, so an id stays tied to an item only while the list is
		// not reordered or changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final so the click listener below can capture this row's item; each bind installs a
		// fresh listener, so a recycled row opens the item it now shows.
		final News mNews = mData.get(position);

		CommonViewHolder mCommonViewHolder;
		// A null convertView means there is no recycled row: inflate a fresh one and cache its
		// child views in a holder stored as the tag, so later binds skip findViewById.
		if (convertView == null) {
			mCommonViewHolder = new CommonViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			// With a null parent the inflater does not apply the root's XML layout params.
			convertView = mInflater.inflate(R.layout.video_common_item, null);
			mCommonViewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.CommontextTitle);
			mCommonViewHolder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.video_list_Itemtime);
			mCommonViewHolder.mTextViewTime = (TextView) convertView
					.findViewById(R.id.CommonTitleTime);
			mCommonViewHolder.mTextViewViews = (TextView) convertView
					.findViewById(R.id.CommonTitleViews);
			mCommonViewHolder.mTextViewColumn = (TextView) convertView
					.findViewById(R.id.CommonTitleColumn);
			mCommonViewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.CommonImgUrl);
			mCommonViewHolder.mLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.Commonitem);
			convertView.setTag(mCommonViewHolder);
		} else {
			// A recycled view whose tag is not a CommonViewHolder makes the cast throw; the catch
			// then builds a fresh row as the null branch does and replaces convertView with it.
			try {
				mCommonViewHolder = (CommonViewHolder) convertView.getTag();
			} catch (Exception e) {
				mCommonViewHolder = new CommonViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.video_common_item,
						null);
				mCommonViewHolder.mTextView = (TextView) convertView
						.findViewById(R.id.CommontextTitle);
				mCommonViewHolder.mTimeTextView = (TextView) convertView
						.findViewById(R.id.video_list_Itemtime);
				mCommonViewHolder.mTextViewTime = (TextView) convertView
						.findViewById(R.id.CommonTitleTime);
				mCommonViewHolder.mTextViewViews = (TextView) convertView
						.findViewById(R.id.CommonTitleViews);
				mCommonViewHolder.mTextViewColumn = (TextView) convertView
						.findViewById(R.id.CommonTitleColumn);
				mCommonViewHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.CommonImgUrl);
				mCommonViewHolder.mLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.Commonitem);
				convertView.setTag(mCommonViewHolder);
			}
		}

		// Set on every bind, not only at creation, so new and recycled rows alike use the asset
		// font.
		mCommonViewHolder.mTextView.setTypeface(typeFace);
		mCommonViewHolder.mTextViewTime.setTypeface(typeFace);
		mCommonViewHolder.mTextViewViews.setTypeface(typeFace);
		mCommonViewHolder.mTextViewColumn.setTypeface(typeFace);

		mCommonViewHolder.mTextView.setText(mNews.getTitle());
		mCommonViewHolder.mTextViewTime.setText(mNews.getInputtime());
		mCommonViewHolder.mTextViewViews.setText(mNews.getViews());
		mCommonViewHolder.mTextViewColumn.setText(mNews.getTypename());
		// Every row gets the same fixed duration text; no field of the item feeds this label.
		mCommonViewHolder.mTimeTextView.setText("03:21");
		mCommonViewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The item travels inside a nested bundle under the key bundle, so News must stay
				// Serializable.
				bundle.putSerializable("NewsEntity", mNews);
				intent.putExtra("bundle", bundle);
				// Model id 3 goes to ReadImageActivity without the isPush extra; any other id goes
				// to ReadActivity with isPush false.
				if (mNews.getModelid().equals("3")) {
					intent.setClass(mContext, ReadImageActivity.class);
				} else {
					intent.putExtra("isPush", false);
					intent.setClass(mContext, ReadActivity.class);
				}
				mContext.startActivity(intent);
			}
		});

		// The thumbnail loads asynchronously into this image view, with the placeholder and
		// caching set by the options passed to the constructor.
		imageLoader.displayImage(mNews.getThumb(),
				mCommonViewHolder.mImageView, options);

		return convertView;
	}

	/**
	 * Caches one row's seven child views; both inflation branches fill all of them, and getView
	 * dereferences each one.
	 */
	private class CommonViewHolder {
		TextView mTextView;
		TextView mTextViewTime;
		TextView mTextViewColumn;
		TextView mTimeTextView;
		TextView mTextViewViews;
		ImageView mImageView;
		LinearLayout mLinearLayout;
	}

}
