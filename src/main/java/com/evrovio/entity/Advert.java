package com.evrovio.entity;

import java.io.Serializable;

/**
 * One start advert: its title and the image shown on the start screen.
 */
public class Advert implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String imageurl;

	public String getTitle() {
		return title;
	}

	public String getImageurl() {
		return imageurl;
	}
}
