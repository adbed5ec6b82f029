/*
 * Holds one saved product entry: ids for the product, its saved record and an active product, text
 * and an image for display, two prices, a distance and a sale flag. All ten values are strings,
 * each null until its setter runs, and no setter checks its input.
 */
package com.jx.chebaobao.bean;

public class FavoritesInfo {
	/**
	 * Distance kept as text exactly as set; no unit or rounding is applied here.
	 */
	String Away;
	/**
	 * A flag kept as text rather than a boolean, so callers must compare it against the exact
	 * strings they receive.
	 */
	String IsNoSale;
	String ActiveProductId;
	String ProductCollectId;
	String ProductDescrib;
	String ProductId;
	String ProductImageDefaultUrl;
	String ProductName;
	/**
	 * Both prices are text; a saving such as "100" minus "80" giving 20 needs each value parsed
	 * first, and a null price must be handled before that.
	 */
	String ProductOriginalPrice;
	String ProductSalePrice;

	public String getActiveProductId() {
		return ActiveProductId;
	}

	public void setActiveProductId(String activeProductId) {
		ActiveProductId = activeProductId;
	}

	public String getIsNoSale() {
		return IsNoSale;
	}

	public void setIsNoSale(String isNoSale) {
		IsNoSale = isNoSale;
	}

	public String getAway() {
		return Away;
	}

	public void setAway(String away) {
		Away = away;
	}

	public String getProductCollectId() {
		return ProductCollectId;
	}

	public void setProductCollectId(String productCollectId) {
		ProductCollectId = productCollectId;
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
