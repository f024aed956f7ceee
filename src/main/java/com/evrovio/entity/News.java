/*
 * Holds one news item as plain string fields plus an optional list of picture URLs. DatabaseUtils
 * copies every field except views and typename into and out of its News table. ReadActivity passes
 * an item between screens inside an intent bundle, which is why the class is Serializable.
 */
package com.evrovio.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One news item of the portal; a picture set (modelid "3") also carries its pictures' URLs.
 */
public class News implements Serializable {

	/**
	 * A fixed value keeps the serialized form's identity from being recomputed when the class
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String catid;
	private String title;
	private String thumb;
	private String description;
	private String inputtime;
	private String views;
	private String typename;
	private String modelid;
	private String url;
	/**
	 * DatabaseUtils stores this list as a JSON array string and reads it back, so a null list
	 * round-trips as null.
	 */
	private ArrayList<String> pictures;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInputtime() {
		return inputtime;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public String getViews() {
		return views;
	}

	public String getTypename() {
		return typename;
	}

	public String getModelid() {
		return modelid;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<String> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<String> pictures) {
		this.pictures = pictures;
	}
}
