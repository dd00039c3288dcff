/*
 * Mutable holder for one pest's text fields and thumbnail. Being Serializable lets a whole bean
 * travel as a single Intent extra. pestsNameAsc orders holders alphabetically for lists.
 */
package com.altarel.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A row of tblPests, handed between screens in an Intent.
 */
public class PestsBean implements Serializable {

	/**
	 * Fixed so that the serialized form of the bean keeps the same identity on both ends of an
	 * Intent.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String scienceName;
	private String description;
	private String damageDescription;
	private String mostCommonDescription;
	private String category;
	private String key;
	private String caption;
	/**
	 * Thumbnail path or url, read by lists that show the pest's small image.
	 */
	private String thumbnail;

	/**
	 * Case-insensitive by name, so "aphid" and "Aphid" compare equal and "beetle" follows them. A
	 * null name on either side throws.
	 */
	public static Comparator<PestsBean> pestsNameAsc = new Comparator<PestsBean>() {
		public int compare(PestsBean p1, PestsBean p2) {
			return p1.getName().compareToIgnoreCase(p2.getName());
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScienceName() {
		return scienceName;
	}

	public void setScienceName(String scienceName) {
		this.scienceName = scienceName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDamageDescription() {
		return damageDescription;
	}

	public void setDamageDescription(String damageDescription) {
		this.damageDescription = damageDescription;
	}

	public void setMostCommonDescription(String mostCommonDescription) {
		this.mostCommonDescription = mostCommonDescription;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
