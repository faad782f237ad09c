// Stands in for the obfuscated OkHttp Request.Builder com.squareup.a.ak: wraps com.squareup.okhttp.Request.Builder.
package com.squareup.a;

import com.squareup.okhttp.Request;

public final class ak {
    private final Request.Builder builder = new Request.Builder();

    /** url */
    public ak a(z url) {
        builder.url(url.url);
        return this;
    }

    /** post */
    public ak a(al body) {
        builder.post(body.body);
        return this;
    }

    /** build */
    public aj a() {
        return new aj(builder.build());
    }
}
