/*
 * Serializable category with an id, a name and a sort weight, copied from a CategoryBuilder.
 * Equality depends only on id, so the same id with a different name still counts as equal.
 */
package org.syroto.daily.model;

import java.io.Serializable;

/**
 * A category returned by the daily api.
 *
 */
@SuppressWarnings("serial")
public class Category implements Serializable {

	public int id;

	public String name;

	/**
	 * CommentLoadTask sorts categories by this value, highest first.
	 */
	public int orderBy;

	public Category(CategoryBuilder builder) {
		id = builder.id;
		name = builder.name;
		orderBy = builder.orderBy;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Category) {
			final Category other = (Category) o;
			return id == other.id;
		}
		return false;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[cid=" + id + ",name=" + name
				+ ",orderBy=" + orderBy + "]";
	}
}
