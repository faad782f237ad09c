// Stands in for the obfuscated OkHttp FormEncodingBuilder com.squareup.a.v: wraps com.squareup.okhttp.FormEncodingBuilder.
package com.squareup.a;

import com.squareup.okhttp.FormEncodingBuilder;

public final class v {
    private final FormEncodingBuilder builder = new FormEncodingBuilder();

    /** build */
    public al a() {
        return new al(builder.build());
    }
}
