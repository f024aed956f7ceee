package com.evrovio.entity;

import java.util.ArrayList;

/**
 * A news list reply of the portal: ret code, message text and the items under "data".
 */
public class MsgNews {

	private int ret;
	private String msg;
	private ArrayList<News> data;

	public ArrayList<News> getNews() {
		return data;
	}
}
