/*
 * Immutable pair of a shown label and the value behind it, such as a crop's name and id.
 */
package com.altarel.common;

public class LabelValueBean {

	private String label;
	private String value;

	public LabelValueBean(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
