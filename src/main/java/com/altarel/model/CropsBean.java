/*
 * Mutable holder that a crop is copied into for storage and display, holding its name, photo names
 * and paths, and modification time. cropsNameAsc sorts holders for display.
 */
package com.altarel.model;

import java.util.Comparator;

/**
 * A row of tblCrops, or a tile of the main grid.
 */
public class CropsBean {

	private String id;
	private String key;
	private String name;
	private String photoMainName;
	private String photoMainPath;
	private String photoThumbName;
	private String photoThumbPath;
	/**
	 * Holds the modification time as text, as the table keeps it.
	 */
	private String lastModified;

	/**
	 * Case-insensitive order by name: "apple" sorts before "Banana", although plain compareTo
	 * would put "Banana" first. A null name in either bean throws.
	 */
	public static Comparator<CropsBean> cropsNameAsc = new Comparator<CropsBean>() {
		public int compare(CropsBean c1, CropsBean c2) {
			return c1.getName().compareToIgnoreCase(c2.getName());
		}
	};

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhotoMainName(String photoMainName) {
		this.photoMainName = photoMainName;
	}

	public String getPhotoMainPath() {
		return photoMainPath;
	}

	public void setPhotoMainPath(String photoMainPath) {
		this.photoMainPath = photoMainPath;
	}

	public void setPhotoThumbName(String photoThumbName) {
		this.photoThumbName = photoThumbName;
	}

	public String getPhotoThumbPath() {
		return photoThumbPath;
	}

	public void setPhotoThumbPath(String photoThumbPath) {
		this.photoThumbPath = photoThumbPath;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
