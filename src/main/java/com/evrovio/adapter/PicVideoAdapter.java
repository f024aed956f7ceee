/*
 * Drives a two-row list: row 0 shows a headline item from the general list plus a grid of
 * pictures, row 1 shows a grid of videos. Each row's grid gets a fresh child adapter on every
 * bind, PicColumnAdapter over the picture list without its first entry and VideoGridAdapter over
 * the video list. The "more" buttons look up a Column by name in the column list and start
 * PicColumnActivity with it. Nothing is shown until the general list has at least one entry, since
 * the headline is read from its index 0.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelix.activity.PicColumnActivity;
import com.zenbelix.activity.R;
import com.zenbelix.activity.ReadActivity;
import com.zenbelix.activity.ReadImageActivity;
import com.evrovio.entity.Column;
import com.evrovio.entity.News;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片视频页（PicVideoActivity）的适配器。第1行：头条（列表的第一条）和图片格子，第2行：视频格子。
 * 两行的"更多"按钮打开PicColumnActivity，传入栏目列表中名为"图片"或"视频"的Column。
 */
public class PicVideoAdapter extends BaseAdapter {

	private static final int TYPE_PIC = 0;
	private static final int TYPE_VIDEO = 1;

	private LayoutInflater mInflater;
	private ArrayList<Column> mColumns;
	private Context mContext;
	private ArrayList<News> mList;
	private ArrayList<News> mPic;
	private ArrayList<News> mVideo;
	private Typeface typeFace;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PicVideoAdapter(LayoutInflater inflater, ArrayList<Column> columns,
			Context context, ArrayList<News> list, ArrayList<News> pic,
			ArrayList<News> video, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super();
		mInflater = inflater;
		mColumns = columns;
		mContext = context;
		mList = list;
		mPic = pic;
		mVideo = video;
		typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"FZJPSSJW.TTF");
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		// 数据未到时不显示
		if (mList.size() == 0) {
			// Returning 0 keeps getView from running while mList is empty, where mList.get(0)
			// would throw.
			return 0;
		}
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data object; the position itself is returned.
		return position;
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
		// There are exactly two rows, so position 0 is the picture row and 1 the video row; the
		// ListView recycles each only into its own type.
		return position == 0 ? TYPE_PIC : TYPE_VIDEO;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_PIC) {
			PicViewHolder mPicViewHolder;
			if (convertView == null) {
				mPicViewHolder = new PicViewHolder();
				convertView = mInflater.inflate(R.layout.pic_listview_item, null);
				mPicViewHolder.mTopLayout = convertView.findViewById(R.id.picvideoitem);
				mPicViewHolder.mTopImageView = (ImageView) convertView
						.findViewById(R.id.pic_TopImgUrl);
				mPicViewHolder.mTopTextView = (TextView) convertView
						.findViewById(R.id.pic_ToptextTitle);
				mPicViewHolder.mButton = (Button) convertView
						.findViewById(R.id.pic_button);
				mPicViewHolder.mGridView = (GridView) convertView
						.findViewById(R.id.PicGridView);
				convertView.setTag(mPicViewHolder);
			} else {
				mPicViewHolder = (PicViewHolder) convertView.getTag();
			}
			// 头条是列表的第一条，其余的是图片
			final News mTopNews = mList.get(0);
			mPicViewHolder.mTopTextView.setTypeface(typeFace);
			mPicViewHolder.mTopTextView.setText(mTopNews.getTitle());
			imageLoader.displayImage(mTopNews.getThumb(),
					mPicViewHolder.mTopImageView, options);
			// The headline click is rebuilt on every bind and routes like the other adapters:
			// model id "3" to ReadImageActivity, anything else to ReadActivity with isPush false.
			mPicViewHolder.mTopLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("NewsEntity", mTopNews);
					intent.putExtra("bundle", bundle);
					if (mTopNews.getModelid().equals("3")) {
						intent.setClass(mContext, ReadImageActivity.class);
					} else {
						intent.putExtra("isPush", false);
						intent.setClass(mContext, ReadActivity.class);
					}
					mContext.startActivity(intent);
				}
			});
			// subList(1, size) drops the first picture and is copied into a new ArrayList for the
			// grid; with 5 pictures the grid gets indices 1 to 4, so 4 cells, and mPic must hold
			// at least one entry or subList throws.
			mPicViewHolder.mGridView.setAdapter(new PicColumnAdapter(
					new ArrayList<News>(mPic.subList(1, mPic.size())),
					mContext, imageLoader, options));
			mPicViewHolder.mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openColumn("图片");
				}
			});
		} else {
			VideoViewHolder mVideoViewHolder;
			if (convertView == null) {
				mVideoViewHolder = new VideoViewHolder();
				convertView = mInflater.inflate(R.layout.video_listview_item, null);
				mVideoViewHolder.mButton = (Button) convertView
						.findViewById(R.id.video_button);
				mVideoViewHolder.mGridView = (GridView) convertView
						.findViewById(R.id.VideoGridView);
				convertView.setTag(mVideoViewHolder);
			} else {
				mVideoViewHolder = (VideoViewHolder) convertView.getTag();
			}
			// The video grid gets the whole mVideo list, with no entry skipped.
			mVideoViewHolder.mGridView.setAdapter(new VideoGridAdapter(mInflater,
					mVideo, mContext, imageLoader, options));
			mVideoViewHolder.mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openColumn("视频");
				}
			});
		}
		return convertView;
	}

	/** 打开栏目列表中名为catname的栏目 **/
	private void openColumn(String catname) {
		// All columns are scanned and the last one whose catname matches wins; if none matches,
		// column stays null and null is put in the bundle.
		Column column = null;
		for (int i = 0; i < mColumns.size(); i++) {
			if (mColumns.get(i).getCatname().equals(catname)) {
				column = mColumns.get(i);
			}
		}
		// Unlike the reader screens, PicColumnActivity receives a Column under "ColumnEntity" in
		// the "bundle" extra.
		Intent intent = new Intent(mContext, PicColumnActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ColumnEntity", column);
		intent.putExtra("bundle", bundle);
		mContext.startActivity(intent);
	}

	private class PicViewHolder {
		View mTopLayout;
		ImageView mTopImageView;
		TextView mTopTextView;
		Button mButton;
		GridView mGridView;
	}

	private class VideoViewHolder {
		Button mButton;
		GridView mGridView;
	}

}
