// Stands in for the obfuscated OkHttp MultipartBuilder com.squareup.a.af: wraps com.squareup.okhttp.MultipartBuilder.
package com.squareup.a;

import com.squareup.okhttp.MultipartBuilder;

public final class af {
    /** MultipartBuilder.FORM */
    public static final ae e = new ae(MultipartBuilder.FORM);

    private final MultipartBuilder builder = new MultipartBuilder();

    /** type */
    public af a(ae type) {
        builder.type(type.type);
        return this;
    }

    /** addFormDataPart(name, filename, body) */
    public af a(String name, String filename, al body) {
        builder.addFormDataPart(name, filename, body.body);
        return this;
    }

    /** build */
    public al a() {
        return new al(builder.build());
    }
}
