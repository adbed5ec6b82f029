/*
 * Serializable record of one order as listed to the user: identifiers for the order, an item, the
 * product and the company, display text and an image, the amount, status, payment type and coupon
 * details. Every field is a string, null until its setter runs, and no method relates one field to
 * another.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

public class Order implements Serializable {
	/**
	 * Fixed at 1, so an object serialized before a field was added still deserializes, with the
	 * new field left null.
	 */
	private static final long serialVersionUID = 1L;
	private String AddTime; // 下单 时间
	private String CompanyName; // 汽修店名称
	/**
	 * OrderId and OrderNumber are separate fields; setting one leaves the other unchanged.
	 */
	private String OrderId; // 订单ID
	private String OrderNumber; // 订单号
	/**
	 * The amount stays text; a total over several orders needs each value parsed, and null or
	 * malformed text makes that fail.
	 */
	private String OrderProductAmt; // 订单金额
	/**
	 * Status is text, so code that branches on it must compare strings exactly, case included.
	 */
	private String OrderStatus; // 订单状态
	private String PayTypeName; // 支付方式
	private String ProductDescrib; // 产品简介
	private String ProductImage; // 产品图片
	private String ProductName; // 产品名称
	private String CompanyId; // 汽修店ID
	private String ProductId; // 产品ID
	private String CouponType; // 优惠券类型
	private String OrderItemId; // 优惠券条目ID
	/**
	 * Stored exactly as given; nothing here formats or clears it.
	 */
	private String CdKey; // 优惠券密码
	/**
	 * A product status held apart from OrderStatus; the two are set independently and can
	 * disagree.
	 */
	private String ProductStatus;

	public String getProductStatus() {
		return ProductStatus;
	}

	public void setProductStatus(String productStatus) {
		ProductStatus = productStatus;
	}

	public String getCdKey() {
		return CdKey;
	}

	public void setCdKey(String cdKey) {
		CdKey = cdKey;
	}

	public String getOrderItemId() {
		return OrderItemId;
	}

	public void setOrderItemId(String orderItemId) {
		OrderItemId = orderItemId;
	}

	public String getCouponType() {
		return CouponType;
	}

	public void setCouponType(String couponType) {
		CouponType = couponType;
	}

	public String getCompanyId() {
		return CompanyId;
	}

	public void setCompanyId(String companyId) {
		CompanyId = companyId;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}

	public String getOrderProductAmt() {
		return OrderProductAmt;
	}

	public void setOrderProductAmt(String orderProductAmt) {
		OrderProductAmt = orderProductAmt;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}

	public String getPayTypeName() {
		return PayTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		PayTypeName = payTypeName;
	}

	public String getProductDescrib() {
		return ProductDescrib;
	}

	public void setProductDescrib(String productDescrib) {
		ProductDescrib = productDescrib;
	}

	public String getProductImage() {
		return ProductImage;
	}

	public void setProductImage(String productImage) {
		ProductImage = productImage;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}
}
