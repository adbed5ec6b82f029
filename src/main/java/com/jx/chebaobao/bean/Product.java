/*
 * Serializable summary of one product for a list: id, name, description, default image URL,
 * original and sale prices, and a distance. All seven are strings, null until set and stored
 * without checks.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

public class Product implements Serializable {

	/**
	 * Kept at 1; a field added later deserializes as null from older streams.
	 */
	private static final long serialVersionUID = 1L;
	private String ProductId;
	private String ProductName;
	private String ProductDescrib;
	private String ProductImageDefaultUrl;
	/**
	 * Prices are text; comparing them as strings misorders numbers, since "9" sorts after "10", so
	 * parse before comparing.
	 */
	private String ProductOriginalPrice;
	private String ProductSalePrice;
	/**
	 * Distance kept as text; any unit is whatever the setter was given.
	 */
	private String Away;

	public String getAway() {
		return Away;
	}

	public void setAway(String away) {
		Away = away;
	}

	public String getProductDescrib() {
		return ProductDescrib;
	}

	public void setProductDescrib(String productDescrib) {
		ProductDescrib = productDescrib;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getProductImageDefaultUrl() {
		return ProductImageDefaultUrl;
	}

	public void setProductImageDefaultUrl(String productImageDefaultUrl) {
		ProductImageDefaultUrl = productImageDefaultUrl;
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

	public String getProductSalePrice() {
		return ProductSalePrice;
	}

	public void setProductSalePrice(String productSalePrice) {
		ProductSalePrice = productSalePrice;
	}

}
