/*
 * Describes one car in a customer's list: its brand and model names, the model id, the car's own
 * id, a logo and a default marker. All six are strings, null until set.
 */
package com.jx.chebaobao.bean;

public class MyModelLibraryInfo {
	String BrandName;
	String CarModelName;
	String CarModelId;
	String CustomerCarId;
	String CustomerCarLogo;
	/**
	 * Default marker held as text rather than a boolean, so any check on it is an exact string
	 * comparison.
	 */
	String CustomerCarDefault;

	public String getCustomerCarDefault() {
		return CustomerCarDefault;
	}

	public void setCustomerCarDefault(String customerCarDefault) {
		CustomerCarDefault = customerCarDefault;
	}

	public String getBrandName() {
		return BrandName;
	}

	public void setBrandName(String brandName) {
		BrandName = brandName;
	}

	public String getCarModelName() {
		return CarModelName;
	}

	public void setCarModelName(String carModelName) {
		CarModelName = carModelName;
	}

	public String getCarModelId() {
		return CarModelId;
	}

	public void setCarModelId(String carModelId) {
		CarModelId = carModelId;
	}

	public String getCustomerCarId() {
		return CustomerCarId;
	}

	public void setCustomerCarId(String customerCarId) {
		CustomerCarId = customerCarId;
	}

	public String getCustomerCarLogo() {
		return CustomerCarLogo;
	}

	public void setCustomerCarLogo(String customerCarLogo) {
		CustomerCarLogo = customerCarLogo;
	}
}
