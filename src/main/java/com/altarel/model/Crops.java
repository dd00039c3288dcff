/*
 * JSON model of one crop. The @Key annotations map JSON fields onto the private fields, with "_id"
 * read into id and "_kmd" into metadata.
 */
package com.altarel.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * An entity of the "crops" collection.
 */
public class Crops extends GenericJson {

	@Key("_id")
	private String id;
	@Key
	private String key;
	@Key
	private String name;
	@Key
	private List<PhotoBean> photo;
	@Key("_kmd")
	private Metadata metadata;
	/**
	 * These flags stay as text exactly as the JSON gives them, so the reader decides which values
	 * count as set.
	 */
	@Key
	private String isDeleted;
	@Key
	private String isHidden;

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public List<PhotoBean> getPhoto() {
		return photo;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public String getIsHidden() {
		return isHidden;
	}
}
