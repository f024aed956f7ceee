/*
 * Shows settings as a single list in which entries whose column text appears in groupkeys become
 * group header rows and the rest become clickable item rows. The view type decides the layout,
 * whether the row is enabled and whether a click is attached. A click on an item either shares the
 * app download URL through a chooser, when the item's activity name is empty, or starts the
 * activity class of that name in com.zenbelix.activity.
 */
package com.evrovio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbelix.activity.R;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.setListColumn;

import java.util.ArrayList;

/**
 * 设置列表：分组行（set_list_item_tag）与设置项行（set_list_item）。
 * 点击设置项打开 activityName 对应的页面，没有页面的一项（推荐给好友）分享下载地址。
 */
public class SetListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<setListColumn> mData;
	private ArrayList<String> groupkeys;

	public SetListAdapter(Context context, ArrayList<setListColumn> mData, ArrayList<String> groupkeys) {
		super();
		mContext = context;
		this.mData = mData;
		this.groupkeys = groupkeys;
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

	// 分组行为 0，设置项为 1
	@Override
	public int getItemViewType(int position) {
		// The type is recomputed from groupkeys on every call: a row whose column text is in
		// groupkeys gives 0, any other text gives 1.
		return groupkeys.contains(mData.get(position).getColumn()) ? 0 : 1;
	}

	// 分组行不可点击
	@Override
	public boolean isEnabled(int position) {
		// Headers report disabled so the ListView does not treat them as selectable.
		return getItemViewType(position) == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final setListColumn mColumn = mData.get(position);

		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			if (getItemViewType(position) == 0) {
				convertView = mInflater.inflate(R.layout.set_list_item_tag, null);
				mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.set_list_tag);
			} else {
				convertView = mInflater.inflate(R.layout.set_list_item, null);
				mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.addexam_list_item_text);
			}
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.mTextView.setText(mColumn.getColumn());
		if (getItemViewType(position) == 0) {
			// Headers return before a listener is attached, so they carry no click handler.
			return convertView;
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mColumn.getActivityName().equals("")) {
					// 推荐给好友：分享应用下载地址
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, DdgzSetConfig.APP_DOWNURL);
					mContext.startActivity(Intent.createChooser(intent, mColumn.getColumn()));
				} else {
					try {
						Intent intent = new Intent();
						// The class name is built by prefixing activityName with the package; if
						// no such class exists the exception is printed and the click does nothing
						// else.
						intent.setClass(mContext, Class.forName("com.zenbelix.activity." + mColumn.getActivityName()));
						mContext.startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView mTextView;
	}

}
