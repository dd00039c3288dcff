/*
 * Holder for one photo's name, path, credits and caption. The @Key fields are filled when a photo
 * list is parsed from JSON, and setters fill it from a table row.
 */
package com.altarel.model;

import com.google.api.client.util.Key;

/**
 * A row of tblPhotos, and an entry of an entity's photo list.
 */
public class PhotoBean {

	private String id;
	@Key
	private String name;
	@Key
	private String path;
	/**
	 * Photographer credits, shown with the caption; DaoTest stores "Growers" here and reads it
	 * back.
	 */
	@Key
	private String credits;
	@Key
	private String caption;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
