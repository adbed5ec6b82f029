/*
 * Serializable id-and-name pair for a car model; both fields are strings, null until set.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

public class Carmodel implements Serializable {
	/**
	 * Kept at 1 so older serialized copies still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String CarModelId;
	private String CarModelName;

	public String getCarModelId() {
		return CarModelId;
	}

	public void setCarModelId(String carModelId) {
		CarModelId = carModelId;
	}

	public String getCarModelName() {
		return CarModelName;
	}

	public void setCarModelName(String carModelName) {
		CarModelName = carModelName;
	}

}
