// Stands in for the obfuscated OkHttp OkHttpClient com.squareup.a.ah: wraps com.squareup.okhttp.OkHttpClient.
package com.squareup.a;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class ah {
    private final OkHttpClient client;

    public ah() {
        this(new OkHttpClient());
    }

    private ah(OkHttpClient client) {
        this.client = client;
    }

    /** setConnectTimeout */
    public void a(long timeout, TimeUnit unit) {
        client.setConnectTimeout(timeout, unit);
    }

    /** setReadTimeout */
    public void b(long timeout, TimeUnit unit) {
        client.setReadTimeout(timeout, unit);
    }

    /** setCache */
    public ah a(c_2 cache) {
        client.setCache(cache.cache);
        return this;
    }

    /** clone */
    public ah x() {
        return new ah(client.clone());
    }

    /** newCall */
    public Call a(aj request) {
        return new Call(client.newCall(request.request));
    }

    /** A prepared request (OkHttp Call); callers never name it. */
    public static final class Call {
        private final com.squareup.okhttp.Call call;

        Call(com.squareup.okhttp.Call call) {
            this.call = call;
        }

        /** execute */
        public am a() throws IOException {
            return new am(call.execute());
        }
    }
}
