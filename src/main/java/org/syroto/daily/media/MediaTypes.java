package org.syroto.daily.media;

import com.squareup.a.ae;

/**
 * Content types of the request bodies sent to the daily api.
 */
public final class MediaTypes {
	public static final ae jsonType = ae.a("application/json; charset=utf-8");
	public static final ae jpegType = ae.a("image/jpeg");
	public static final ae mp4Type = ae.a("video/mp4");

	private MediaTypes() {
	}
}
