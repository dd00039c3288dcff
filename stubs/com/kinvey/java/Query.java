/*
 * Stand-in for the Kinvey SDK (see com.kinvey.android.Client): a filter on entities. A bare
 * Query matches all.
 */
package com.kinvey.java;

import com.google.api.client.util.GenericData;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {

	private final Map<String, String> greaterThan = new LinkedHashMap<String, String>();

	/**
	 * Keeps entities whose value at field, a dotted JSON path such as "_kmd.lmt", is greater as
	 * text than value, as the backend's ISO timestamps compare.
	 */
	public Query greaterThan(String field, String value) {
		greaterThan.put(field, value);
		return this;
	}

	boolean matches(GenericData entity) {
		for (Map.Entry<String, String> filter : greaterThan.entrySet()) {
			Object value = entity;
			for (String name : filter.getKey().split("\\.")) {
				value = value instanceof GenericData ? ((GenericData) value).get(name) : null;
			}
			if (value == null || value.toString().compareTo(filter.getValue()) <= 0) {
				return false;
			}
		}
		return true;
	}
}
