// Stands in for the obfuscated OkHttp RequestBody com.squareup.a.al: wraps com.squareup.okhttp.RequestBody.
package com.squareup.a;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;

public final class al {
    final RequestBody body;

    al(RequestBody body) {
        this.body = body;
    }

    private static MediaType unwrap(ae type) {
        return type == null ? null : type.type;
    }

    /** create(MediaType, String) */
    public static al a(ae type, String content) {
        return new al(RequestBody.create(unwrap(type), content));
    }

    /** create(MediaType, File) */
    public static al a(ae type, File file) {
        return new al(RequestBody.create(unwrap(type), file));
    }
}
