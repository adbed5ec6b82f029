/*
 * Serializable holder for a car line's id, name and type, all strings that stay null until their
 * setters run.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

public class CarLine implements Serializable {
	/**
	 * Held fixed at 1, so a copy serialized before a field was added still loads, with the new
	 * field left null.
	 */
	private static final long serialVersionUID = 1L;
	private String CarLineId;
	private String CarLineName;
	private String CarLineType ;
	
	public String getCarLineId() {
		return CarLineId;
	}
	public void setCarLineId(String carLineId) {
		CarLineId = carLineId;
	}
	public String getCarLineName() {
		return CarLineName;
	}
	public void setCarLineName(String carLineName) {
		CarLineName = carLineName;
	}
	public String getCarLineType() {
		return CarLineType;
	}
	public void setCarLineType(String carLineType) {
		CarLineType = carLineType;
	}
	
	
}
