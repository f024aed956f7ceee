/*
 * The picture section's column page, showing the last column of the list it is given.
 */
package com.zenbelix.activity;

import com.evrovio.entity.Column;

import java.util.ArrayList;

/**
 * “图片”栏目的分页：与栏目页相同，显示列表中最后一个栏目的内容
 */
public class PicVideoFragment extends ColumnFragment {

	// 系统重建本页时使用，栏目取自参数
	public PicVideoFragment() {
	}

	public PicVideoFragment(ArrayList<Column> columns) {
		// The list must not be empty; for an empty one get(-1) throws.
		super(columns.get(columns.size() - 1));
	}

}
