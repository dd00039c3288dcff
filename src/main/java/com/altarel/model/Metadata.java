package com.altarel.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * The backend's "_kmd" block of an entity; lmt is its last modified time.
 */
public class Metadata extends GenericJson {

	@Key
	private String lmt;

	public String getLmt() {
		return lmt;
	}
}
