package org.syroto.daily.fragment;

import com.a.a.c.a_2;

import java.util.List;

import org.syroto.daily.model.FeedItem;

/**
 * The type argument fixes the cache element type to List<FeedItem>. The owner is never read.
 */
class CachedItemsTypeToken extends a_2<List<FeedItem>> {
    final CachedItemsLoadTask owner;

    CachedItemsTypeToken(CachedItemsLoadTask owner) {
        this.owner = owner;
    }
}
