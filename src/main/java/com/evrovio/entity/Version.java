package com.evrovio.entity;

/**
 * The portal's latest app version and what it brings.
 */
public class Version {

	private String version;
	private String description;

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}
}
