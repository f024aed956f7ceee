package com.evrovio.entity;

import java.util.ArrayList;

/**
 * The start advert reply of the portal: ret code, message text and the adverts under "data".
 */
public class Advmsg {

	private int ret;
	private String msg;
	private ArrayList<Advert> data;

	public ArrayList<Advert> getAdvertData() {
		return data;
	}
}
