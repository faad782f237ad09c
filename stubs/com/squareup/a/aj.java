// Stands in for the obfuscated OkHttp Request com.squareup.a.aj: wraps com.squareup.okhttp.Request.
package com.squareup.a;

import com.squareup.okhttp.Request;

public final class aj {
    final Request request;

    aj(Request request) {
        this.request = request;
    }

    /** httpUrl */
    public z a() {
        return new z(request.httpUrl());
    }

    @Override
    public String toString() {
        return request.toString();
    }
}
