/*
 * Serializable listing for one product with a coupon type: id, name, image URL, original and sale
 * prices, a distance and a description. All eight fields are strings and each stays null until its
 * setter runs.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

public class XiChe implements Serializable {

	/**
	 * Kept at 1 so serialized copies survive compatible field additions, which then read as null.
	 */
	private static final long serialVersionUID = 1L;
	private String ProductId; // 产品ID
	private String ProductName; // 产品名称
	private String ProductImageDefaultUrl; // 产品图片
	private String ProductOriginalPrice; // 原价
	private String ProductSalePrice; // 卖价
	private String Away; // 距离
	private String CouponType; // 优惠券类型
	private String ProductDescrib; // 简介

	/**
	 * Coupon type held as text; branching on it means exact string comparison, and null when
	 * unset.
	 */
	public String getCouponType() {
		return CouponType;
	}

	public void setCouponType(String couponType) {
		CouponType = couponType;
	}

	public String getAway() {
		return Away;
	}

	public void setAway(String away) {
		Away = away;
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

	/**
	 * Returns the sale price as text; compare it with the original price only after parsing both,
	 * since "9" sorts after "10" as strings.
	 */
	public String getProductSalePrice() {
		return ProductSalePrice;
	}

	public void setProductSalePrice(String productSalePrice) {
		ProductSalePrice = productSalePrice;
	}

	public String getProductDescrib() {
		return ProductDescrib;
	}

	public void setProductDescrib(String productDescrib) {
		ProductDescrib = productDescrib;
	}

}
