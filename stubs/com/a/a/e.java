// Stands in for the obfuscated Gson com.a.a.e: hands on to com.google.gson.Gson.
package com.a.a;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class e {
    private final Gson gson = new Gson();

    /** fromJson */
    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** toJson */
    public String a(Object src) {
        return gson.toJson(src);
    }
}
