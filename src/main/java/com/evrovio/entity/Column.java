package com.evrovio.entity;

import java.io.Serializable;

/**
 * One news column of the portal, as the category list sends it (see DdgzSetConfig.INIT_COLUMN).
 */
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	private String catid;
	private String catname;
	private String parentid;
	private String catdescription;
	private String caticon;
	private String hide;
	private String listorder;

	public String getCatid() {
		return catid;
	}

	public String getCatname() {
		return catname;
	}

	public String getCatdescription() {
		return catdescription;
	}

	public String getCaticon() {
		return caticon;
	}

	public String getHide() {
		return hide;
	}

}
