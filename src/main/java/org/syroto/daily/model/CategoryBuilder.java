/*
 * Fluent builder whose setters store values unchanged. build does no validation, so unset fields
 * give id 0, a null name and an orderBy of 0.
 */
package org.syroto.daily.model;

public class CategoryBuilder {

	public int id;

	public String name;

	public int orderBy;

	public Category build() {
		return new Category(this);
	}

	public CategoryBuilder setId(int id) {
		this.id = id;
		return this;
	}

	public CategoryBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public CategoryBuilder setOrderBy(int orderBy) {
		this.orderBy = orderBy;
		return this;
	}
}
