// Stands in for the obfuscated OkHttp HttpUrl com.squareup.a.z: wraps com.squareup.okhttp.HttpUrl.
package com.squareup.a;

import com.squareup.okhttp.HttpUrl;

public final class z {
    final HttpUrl url;

    z(HttpUrl url) {
        this.url = url;
    }

    /** parse; null when the text is not an http or https URL */
    public static z d(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? null : new z(parsed);
    }

    /** scheme */
    public String c() {
        return url.scheme();
    }

    /** host */
    public String g() {
        return url.host();
    }

    /** port */
    public int h() {
        return url.port();
    }

    /** encodedPath */
    public String i() {
        return url.encodedPath();
    }

    /** encodedQuery */
    public String l() {
        return url.encodedQuery();
    }

    /** querySize */
    public int m() {
        return url.querySize();
    }

    /** queryParameterName */
    public String a(int index) {
        return url.queryParameterName(index);
    }

    /** queryParameterValue */
    public String b(int index) {
        return url.queryParameterValue(index);
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
