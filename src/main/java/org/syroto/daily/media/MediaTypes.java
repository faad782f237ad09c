package org.syroto.daily.media;

import com.squareup.okhttp.MediaType;

/**
 * Content types of the request bodies sent to the daily api.
 */
public final class MediaTypes {
	public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
	public static final MediaType jpegType = MediaType.parse("image/jpeg");
	public static final MediaType mp4Type = MediaType.parse("video/mp4");

	private MediaTypes() {
	}
}
