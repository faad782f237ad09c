// Stands in for the obfuscated OkHttp Cache com.squareup.a.c_2: wraps com.squareup.okhttp.Cache.
package com.squareup.a;

import com.squareup.okhttp.Cache;

import java.io.File;

public final class c_2 {
    final Cache cache;

    public c_2(File directory, long maxSize) {
        cache = new Cache(directory, maxSize);
    }
}
