package org.syroto.daily.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.syroto.daily.model.ImageItem;

/**
 * The type argument fixes the cache element type to List<ImageItem>. The owner is never read.
 */
class CachedItemsTypeToken extends TypeToken<List<ImageItem>> {
    final CachedItemsLoadTask owner;

    CachedItemsTypeToken(CachedItemsLoadTask owner) {
        this.owner = owner;
    }
}
