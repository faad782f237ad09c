// Stands in for the obfuscated OkHttp HttpUrl.Builder com.squareup.a.aa: wraps com.squareup.okhttp.HttpUrl.Builder.
package com.squareup.a;

import com.squareup.okhttp.HttpUrl;

public final class aa {
    private final HttpUrl.Builder builder = new HttpUrl.Builder();

    /** scheme */
    public aa a(String scheme) {
        builder.scheme(scheme);
        return this;
    }

    /** host */
    public aa b(String host) {
        builder.host(host);
        return this;
    }

    /** port */
    public aa a(int port) {
        builder.port(port);
        return this;
    }

    /** encodedPath */
    public aa c(String encodedPath) {
        builder.encodedPath(encodedPath);
        return this;
    }

    /** encodedQuery */
    public aa d(String encodedQuery) {
        builder.encodedQuery(encodedQuery);
        return this;
    }

    /** addQueryParameter */
    public aa a(String name, String value) {
        builder.addQueryParameter(name, value);
        return this;
    }

    /** build */
    public z c() {
        return new z(builder.build());
    }
}
