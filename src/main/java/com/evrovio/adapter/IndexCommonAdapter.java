/*
 * Adds nothing to CommonAdapter: it only forwards its constructor arguments, so index rows get the
 * same top-row and common-row layouts and the same click handling.
 */
package com.evrovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.evrovio.entity.News;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页列表：头条、热文、普通条目依次排列，第一条大图，其余普通条目，同栏目列表
 */
public class IndexCommonAdapter extends CommonAdapter {

	public IndexCommonAdapter(LayoutInflater inflater, ArrayList<News> mData,
			Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		super(inflater, mData, context, imageLoader, options);
	}

}
