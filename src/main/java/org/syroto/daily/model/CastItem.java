/*
 * A VideoItem of type "cast" that adds a duration. It is either copied from a CastBuilder or
 * created empty, with duration left at 120. Equality looks only at url.
 */
package org.syroto.daily.model;

/**
 * The media item which is video.
 *
 */
public class CastItem extends VideoItem {

	public int duration = 120;

	public CastItem() {
	}

	public CastItem(CastBuilder builder) {
		this.url = builder.url;
		this.shareUrl = builder.shareUrl;
		this.title = builder.title;
		this.thumbUp = builder.thumbUp;
		this.thumbDown = builder.thumbDown;
		this.thumbnailUrl = builder.thumbnailUrl;
		this.modified = builder.modified;
		this.commentCount = builder.commentCount;
		// This overwrites the 120 default even when the builder's duration is still 0.
		this.duration = builder.duration;
		this.id = builder.id;

	}

	@Override
	public String type() {
		return "cast";
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof CastItem) {
			final CastItem cast = (CastItem) o;
			// Two casts with the same url but different ids or titles are equal.
			return url.equals(cast.url);
		}
		return false;
	}

	@Override
	public String toString() {
		return title + "@" + id;
	}

}
