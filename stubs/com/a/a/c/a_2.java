// Stands in for the obfuscated Gson TypeToken com.a.a.c.a_2: subclass it to capture T.
package com.a.a.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> {
    private final Type type;

    protected a_2() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** getType */
    public final Type b() {
        return type;
    }
}
