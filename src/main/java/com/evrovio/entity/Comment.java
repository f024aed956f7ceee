package com.evrovio.entity;

/**
 * One reader comment on a news item, as the portal's comment list sends it.
 */
public class Comment {

	private String id;
	private String commentid;
	private String username;
	private String content;
	private String creat_at;
	private String support;

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public String getSupport() {
		return support;
	}
}
