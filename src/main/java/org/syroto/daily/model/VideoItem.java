package org.syroto.daily.model;

import java.io.Serializable;

/**
 * A media item of the daily api, a cast or an image.
 */
@SuppressWarnings("serial")
public abstract class VideoItem implements Serializable {

	public String id;

	public String url;

	public String shareUrl;

	public String title;

	public String thumbnailUrl;

	public int thumbUp;

	public int thumbDown;

	public int commentCount;

	public long modified;

	/**
	 * The row this item was opened from, -1 when unknown.
	 */
	public int position = -1;

	/**
	 * "cast" or "image".
	 */
	public abstract String type();

	public String getCategory() {
		return type();
	}
}
