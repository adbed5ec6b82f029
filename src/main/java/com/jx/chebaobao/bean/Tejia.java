/*
 * Serializable listing for one discounted item: its id, name, introduction, image, original and
 * active prices, a distance and a remaining count. All eight fields are strings, so numeric values
 * arrive and leave as text.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

public class Tejia implements Serializable {

	/**
	 * Fixed at 1; a field added later reads as null from older serialized copies.
	 */
	private static final long serialVersionUID = 1L;
	private String ActiveProductId;
	private String ProductName;
	private String ProductIntroduction;
	private String ProductOriginalPrice;
	private String ProductImage;
	/**
	 * Both prices are text; a saving such as "50" minus "35" giving 15 only works after each is
	 * parsed.
	 */
	private String ActiveProductPrice;
	private String Away;
	/** 剩余数量 */
	private String Unsold;

	/**
	 * Returns the count as text; a test against zero needs parsing, and null means it was never
	 * set.
	 */
	public String getUnsold() {
		return Unsold;
	}

	public void setUnsold(String unsold) {
		Unsold = unsold;
	}

	public String getAway() {
		return Away;
	}

	public void setAway(String away) {
		Away = away;
	}

	public String getProductImage() {
		return ProductImage;
	}

	public void setProductImage(String productImage) {
		ProductImage = productImage;
	}

	public String getActiveProductId() {
		return ActiveProductId;
	}

	public void setActiveProductId(String activeProductId) {
		ActiveProductId = activeProductId;
	}

	public String getActiveProductPrice() {
		return ActiveProductPrice;
	}

	public void setActiveProductPrice(String activeProductPrice) {
		ActiveProductPrice = activeProductPrice;
	}

	public String getProductIntroduction() {
		return ProductIntroduction;
	}

	public void setProductIntroduction(String productIntroduction) {
		ProductIntroduction = productIntroduction;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getProductOriginalPrice() {
		return ProductOriginalPrice;
	}

	public void setProductOriginalPrice(String productOriginalPrice) {
		ProductOriginalPrice = productOriginalPrice;
	}

}
