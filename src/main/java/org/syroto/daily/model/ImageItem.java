/*
 * A VideoItem of type "image" that adds a width and a height. It is either copied from an
 * ImageBuilder or created empty. Equality looks only at url.
 */
package org.syroto.daily.model;

/**
 * The media item which is image.
 * 
 */
public class ImageItem extends VideoItem {


	public int width;

	public int height;

	public ImageItem() {
	}

	public ImageItem(ImageBuilder builder) {
		this.url = builder.url;
		this.shareUrl = builder.shareUrl;
		this.title = builder.title;
		this.width = builder.width;
		this.height = builder.height;
		// The builder's thumbnailHeight, thumbnailWidth and cropMode hold the values passed to
		// setThumbUp, setThumbDown and setCommentCount, so they map back to thumbUp, thumbDown and
		// commentCount here.
		this.thumbUp = builder.thumbnailHeight;
		this.thumbDown = builder.thumbnailWidth;
		this.thumbnailUrl = builder.thumbnailUrl;
		this.modified = builder.modified;
		this.commentCount = builder.cropMode;
		this.id = builder.id;
	}

	@Override
	public String type() {
		return "image";
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ImageItem) {
			final ImageItem image = (ImageItem) o;
			// Items with the same url are equal whatever their size or id.
			return url.equals(image.url);
		}
		return false;
	}

	@Override
	public String toString() {
		return title + "@" + id;
	}

}
