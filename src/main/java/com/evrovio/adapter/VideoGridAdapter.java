/*
 * Feeds News items into a grid, one cell per item, showing the title in an asset font and a
 * thumbnail loaded through a Universal Image Loader instance. The first constructor configures a
 * passed ImageFetcher, takes the global ImageLoader singleton and builds its own placeholder
 * options. The second takes the loader and options from the caller. getView reuses recycled cells
 * through a ViewHolder tag, and a tap on any cell opens ReadActivity for that item.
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
import com.newdddgz.images.ImageCache;
import com.newdddgz.images.ImageFetcher;
import com.evrovio.entity.News;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoGridAdapter extends BaseAdapter {

	/**
	 * Name of the ImageCache that the first constructor attaches to the passed fetcher.
	 */
	private static final String IMAGE_CACHE_DIR_TOP = "piccommonthumbs";
	private Context mContext;
	/**
	 * Inflater supplied by the caller and used for every cell, in place of one built from
	 * mContext.
	 */
	private LayoutInflater minflater;
	private ArrayList<News> mData;
	private Typeface typeFace;
	/**
	 * Set only by the first constructor; it stays null after the second one.
	 */
	private ImageFetcher mImageFetcher_piccommon;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Configures the fetcher passed in, in place: a loading placeholder, plus an ImageCache named
	 * by IMAGE_CACHE_DIR_TOP. The caller keeps the same fetcher, so its other uses see these
	 * settings too. Thumbnails load through the shared ImageLoader with the same placeholder.
	 */
	public VideoGridAdapter(LayoutInflater inflater, ArrayList<News> mData,
			Context context,ImageFetcher ImageFetcher_piccommon) {
		super();
		mContext = context;
		this.minflater = inflater;
		this.mData = mData;
		typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"FZJPSSJW.TTF");
		mImageFetcher_piccommon=ImageFetcher_piccommon;
		
		ImageCache cImageCache_picommon = new ImageCache(mContext,
				IMAGE_CACHE_DIR_TOP);
		mImageFetcher_piccommon
		.setLoadingImage(R.drawable.picvideo_common_empty);
        mImageFetcher_piccommon.setImageCache(cImageCache_picommon);
		// getInstance returns the process-wide singleton, which must be initialised with init
		// before getView calls displayImage, because the library throws otherwise.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.picvideo_common_empty).build();
	}
	

	
	
	/**
	 * Takes the loader and options from the caller and touches no ImageFetcher; placeholder and
	 * caching are whatever those options set.
	 */
	public VideoGridAdapter(LayoutInflater inflater, ArrayList<News> mData,
			Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super();
		mContext = context;
		this.minflater = inflater;
		this.mData = mData;
		typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"FZJPSSJW.TTF");
		this.imageLoader = imageLoader;
		this.options = options;

	}

	@Override
	public int getCount() {
		// Writes the current size to standard output each time the grid asks for the count.
		System.out.println("mData====" + mData.size());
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
		// Captured as final by the click listener; a new listener is set on each bind, so a
		// recycled cell follows its current item.
		final News mNews = mData.get(position);
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// With a null parent the inflater does not apply the root's XML layout params.
			convertView = minflater.inflate(R.layout.video_gridview_item, null);
			mViewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.video_Itemtitle);
			mViewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.video_ItemImage);
			mViewHolder.mLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.video_Item);
			convertView.setTag(mViewHolder);
		} else {
			// A tag of another type makes the cast throw; the catch inflates a fresh cell and
			// swaps it in for convertView.
			try {
				mViewHolder = (ViewHolder) convertView.getTag();
			} catch (Exception e) {
				mViewHolder = new ViewHolder();
				convertView = minflater.inflate(R.layout.video_gridview_item, null);
				mViewHolder.mTextView = (TextView) convertView
						.findViewById(R.id.video_Itemtitle);
				mViewHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.video_ItemImage);
				mViewHolder.mLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.video_Item);
				convertView.setTag(mViewHolder);
			}
		}
		mViewHolder.mTextView.setTypeface(typeFace);
		mViewHolder.mTextView.setText(mNews.getTitle());
		mViewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("NewsEntity", mNews);
				intent.putExtra("bundle", bundle);
				// There is no model id check here: every cell opens ReadActivity with isPush false
				// and the item in a nested bundle under the key bundle.
				intent.putExtra("isPush", false);
				intent.setClass(mContext,
						ReadActivity.class);
				mContext.startActivity(intent);
			}
		});
		imageLoader.displayImage(mNews.getThumb(),
				mViewHolder.mImageView, options);
		return convertView;
	}

	/**
	 * Holds the three child views that both inflation branches look up; getView dereferences each
	 * one.
	 */
	private class ViewHolder {
		TextView mTextView;
		ImageView mImageView;
		LinearLayout mLinearLayout;
	}

}
