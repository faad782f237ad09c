// Stands in for the obfuscated OkHttp MediaType com.squareup.a.ae: wraps com.squareup.okhttp.MediaType.
package com.squareup.a;

import com.squareup.okhttp.MediaType;

public final class ae {
    final MediaType type;

    ae(MediaType type) {
        this.type = type;
    }

    /** parse; null when the text is not a media type */
    public static ae a(String text) {
        MediaType parsed = text == null ? null : MediaType.parse(text);
        return parsed == null ? null : new ae(parsed);
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
