/*
 * Plain holder for a list of Column entries, a message text and an integer code, each read and
 * written through its own accessor pair.
 */
package com.evrovio.entity;

import java.util.ArrayList;

public class Msg {


	private ArrayList<Column> data;

	private String msg;

	private int ret;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}


	/**
	 * The list is exposed under the name column while the field is data.
	 */
	public ArrayList<Column> getColumn() {
		return data;
	}

	public void setColumn(ArrayList<Column> data) {
		this.data = data;
	}
	

	
	
	
}
