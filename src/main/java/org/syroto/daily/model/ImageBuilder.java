/*
 * Fluent builder for ImageItem. url is required: setUrl throws on null and build throws if url is
 * unset. Three setter names differ from the fields they write, and ImageItem's constructor maps
 * those fields back. For example, setThumbUp(5) stores 5 in thumbnailHeight, and the built item
 * ends up with thumbUp 5.
 */
package org.syroto.daily.model;

import android.net.Uri;

public class ImageBuilder {
	//field mapping to the VideoItem
	public String url;
	public String shareUrl;
	public String title;
	public int thumbnailHeight;
	public int thumbnailWidth;    
	public String thumbnailUrl;
    public long modified;
    public int cropMode;

	public String id;
 
	public int width;

	public int height;

	/**
	 * Throws when setUrl was never called, since url starts as null.
	 */
	public ImageItem build() {
		if (url == null) {
			throw new IllegalStateException("url == null");
		}
		return new ImageItem(this);
	}
 
	public ImageBuilder setUrl(String url) {
		if (url != null) {
			// The string goes through Uri.parse and back through toString before it is stored.
			this.url = Uri.parse(url).toString();
		} else {
			throw new IllegalArgumentException("url == null");
		}
		return this;
	}

	public ImageBuilder setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
		return this;
	} 

	public ImageBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public ImageBuilder setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
		return this;
	}
 
	/**
	 * The value is stored in cropMode, which ImageItem copies into commentCount.
	 */
	public ImageBuilder setCommentCount(int cropMode) {
		this.cropMode = cropMode;
		return this;
	}

	public ImageBuilder setModified(long modified) {
		this.modified = modified;
		return this;
	}

	public ImageBuilder setWidth(int width) {
		this.width = width;
		return this;
	}

	public ImageBuilder setHeight(int height) {
		this.height = height;
		return this;
	}

	/**
	 * The value is stored in thumbnailHeight, which ImageItem copies into thumbUp.
	 */
	public ImageBuilder setThumbUp(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
		return this;
	}

	/**
	 * The value is stored in thumbnailWidth, which ImageItem copies into thumbDown.
	 */
	public ImageBuilder setThumbDown(int thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
		return this;
	}

	public ImageBuilder setId(String id) {
		this.id = id;
		return this;
	}
	
}
