/*
 * Fluent builder that collects a cast's fields and hands itself to the CastItem constructor, which
 * copies them. url is the only required field: setUrl throws on null, and build throws if url was
 * never set. The other setters store their arguments unchanged.
 */
package org.syroto.daily.model;

import android.net.Uri;

public class CastBuilder {
	// field mapping to the VideoItem
	public String url;
	public String shareUrl;
	public String title;
	public int thumbUp;
	public int thumbDown;
	public int commentCount;
	public String thumbnailUrl;
	public long modified;
	/**
	 * Defaults to 0, and CastItem copies it unconditionally, so a built item without setDuration
	 * gets 0 rather than CastItem's field default of 120.
	 */
	public int duration;

	public String id;

	public CastItem build() {
		// The fields are public and start as null, so this catches a builder on which setUrl was
		// never called.
		if (url == null) {
			throw new IllegalStateException("url == null");
		}
		return new CastItem(this);
	}

	public CastBuilder setUrl(String url) {
		if (url != null) {
			// The string is run through Uri.parse and back through toString before it is stored.
			this.url = Uri.parse(url).toString();
		} else {
			throw new IllegalArgumentException("url == null");
		}
		return this;
	}

	public CastBuilder setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
		return this;
	}

	public CastBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public CastBuilder setThumbUp(int thumbUp) {
		this.thumbUp = thumbUp;
		return this;
	}

	public CastBuilder setThumbDown(int thumbDown) {
		this.thumbDown = thumbDown;
		return this;
	}

	public CastBuilder setCommentCount(int commentCount) {
		this.commentCount = commentCount;
		return this;
	}

	public CastBuilder setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
		return this;
	}

	public CastBuilder setModified(long modified) {
		this.modified = modified;
		return this;
	}

	public CastBuilder setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public CastBuilder setId(String id) {
		this.id = id;
		return this;
	}

}
