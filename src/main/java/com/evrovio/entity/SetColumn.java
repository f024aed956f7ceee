package com.evrovio.entity;

import java.util.ArrayList;

/**
 * One group of the settings list (see DdgzSetConfig.SET_COLUMN): its name and its entries.
 */
public class SetColumn {

	private String group;
	private ArrayList<setListColumn> data;

	public String getGroup() {
		return group;
	}

	public ArrayList<setListColumn> getData() {
		return data;
	}
}
