/*
 * Renders Comment objects as comment_item rows showing user name, content and support count. Row
 * views are recycled through a ViewHolder kept in the view tag, and the rows have no click
 * handling.
 */
package com.evrovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbelix.activity.R;
import com.evrovio.entity.Comment;

import java.util.ArrayList;

/**
 * 评论列表适配器：用户名、评论内容、支持数
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<Comment> mData;

	public CommentAdapter(Context context, ArrayList<Comment> mData) {
		super();
		mContext = context;
		this.mData = mData;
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
		Comment mComment = mData.get(position);

		ViewHolder mViewHolder;
		// Child views are looked up only when a row is first inflated; later binds reuse them from
		// the tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
			mViewHolder.mUsernameView = (TextView) convertView.findViewById(R.id.comment_username);
			mViewHolder.mContentView = (TextView) convertView.findViewById(R.id.comment_content);
			mViewHolder.mSupportView = (TextView) convertView.findViewById(R.id.comment_support);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.mUsernameView.setText(mComment.getUsername());
		mViewHolder.mContentView.setText(mComment.getContent());
		// getSupport returns a String, so setText shows it as text; an int passed here would be
		// taken as a resource id instead.
		mViewHolder.mSupportView.setText(mComment.getSupport());

		return convertView;
	}

	private class ViewHolder {
		TextView mUsernameView;
		TextView mContentView;
		TextView mSupportView;
	}

}
