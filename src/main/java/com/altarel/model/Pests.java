/*
 * JSON model of one pest. The @Key annotations map JSON fields onto the private fields, with "_id"
 * read into id and "_kmd" into metadata, whose lmt is the modification time. Getters only; a JSON
 * field that is absent leaves its field null.
 */
package com.altarel.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * An entity of the "pests" collection.
 */
public class Pests extends GenericJson {

	@Key("_id")
	private String id;
	@Key
	private String name;
	@Key
	private String scienceName;
	@Key
	private String description;
	@Key
	private String damageDescription;
	@Key
	private String mostCommonDescription;
	@Key
	private String category;
	@Key
	private String key;
	@Key
	private String caption;
	@Key
	private String thumbnail;
	/**
	 * Plain strings; DaoTest's pests list words such as "sap" here.
	 */
	@Key
	private List<String> keywords;
	/**
	 * Crop names rather than ids, e.g. "Tomato" in DaoTest, which then appears in tblPestCrops.
	 */
	@Key
	private List<String> crops;
	/**
	 * Each entry carries a path, caption and credits.
	 */
	@Key
	private List<PhotoBean> photo;
	@Key("_kmd")
	private Metadata metadata;
	/**
	 * Text flags as sent, not booleans; DaoTest shows "yes" and "true" keeping a pest out, while
	 * "no" and "false" do not.
	 */
	@Key
	private String isDeleted;
	@Key
	private String isHidden;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getScienceName() {
		return scienceName;
	}

	public String getDescription() {
		return description;
	}

	public String getDamageDescription() {
		return damageDescription;
	}

	public String getMostCommonDescription() {
		return mostCommonDescription;
	}

	public String getCategory() {
		return category;
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public List<String> getCrops() {
		return crops;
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
