/*
 * Pairs a category id with its name, both plain strings that stay null until set; the setters
 * store values without any check.
 */
package com.jx.chebaobao.bean;

public class BaoYangInfo {
	String CategoryTypeId;

	String CategoryTypeName;

	public String getCategoryTypeId() {
		return CategoryTypeId;
	}

	public void setCategoryTypeId(String categoryTypeId) {
		CategoryTypeId = categoryTypeId;
	}

	public String getCategoryTypeName() {
		return CategoryTypeName;
	}

	public void setCategoryTypeName(String categoryTypeName) {
		CategoryTypeName = categoryTypeName;
	}

}
