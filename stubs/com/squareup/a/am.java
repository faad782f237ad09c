// Stands in for the obfuscated OkHttp Response com.squareup.a.am: wraps com.squareup.okhttp.Response.
package com.squareup.a;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public final class am {
    private final Response response;

    am(Response response) {
        this.response = response;
    }

    /** request */
    public aj a() {
        return new aj(response.request());
    }

    /** header */
    public String a(String name) {
        return response.header(name);
    }

    /** isSuccessful */
    public boolean d() {
        return response.isSuccessful();
    }

    /** body */
    public Body h() {
        return new Body(response.body());
    }

    /** The response body (OkHttp ResponseBody); callers never name it. */
    public static final class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        /** string */
        public String e() throws IOException {
            return body.string();
        }
    }
}
