package org.syroto.daily.share;

import timber.log.Timber;

import java.io.Closeable;

public final class IoUtils {
	private IoUtils() {
	}

	/**
	 * Closes a stream, cursor or database, ignoring null and any failure.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				Timber.e(e, e.toString());
			}
		}
	}
}
