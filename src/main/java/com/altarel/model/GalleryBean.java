package com.altarel.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * An entity of a gallery collection: an image file and its text.
 */
public class GalleryBean extends GenericJson {

	@Key
	private int sort;
	@Key
	private String imageText;
	@Key
	private Media media;

	public int getSort() {
		return sort;
	}

	public String getImageText() {
		return imageText;
	}

	public Media getMedia() {
		return media;
	}

	/**
	 * The backend's reference to a stored file.
	 */
	public static class Media extends GenericJson {

		@Key("_downloadURL")
		private String downloadURL;

		public String get_downloadURL() {
			return downloadURL;
		}
	}
}
