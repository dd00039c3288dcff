/*
 * Holder of a drawer page's title, type and sort position; CommonTest sorts pages by sort
 * ascending.
 */
package com.altarel.model;

/**
 * A page of the navigation drawer.
 */
public class Pages {

	private String title;
	private String type;
	/**
	 * Stays 0 until setSort is called.
	 */
	private int sort;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
