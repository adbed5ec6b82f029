/*
 * Carries one review: who wrote it, the company it concerns and its address, the text, its time
 * and its score. Every value, the time and score included, is kept as a string, so any sorting or
 * arithmetic needs parsing by the caller.
 */
package com.jx.chebaobao.bean;

public class EvaluationInfo {
	String CompanyName;
	String CustomerName;
	String ProductDiscussContent;
	/**
	 * A time held as text; comparing two of these as strings orders them correctly only if both
	 * share one fixed format.
	 */
	String ProductDiscussTimeString;
	/**
	 * A score kept as a string; a number must be parsed from it, and null or non-numeric text
	 * makes that parse fail.
	 */
	String ServersScoring;
	String CompanyAddress;

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getProductDiscussContent() {
		return ProductDiscussContent;
	}

	public void setProductDiscussContent(String productDiscussContent) {
		ProductDiscussContent = productDiscussContent;
	}

	public String getProductDiscussTimeString() {
		return ProductDiscussTimeString;
	}

	public void setProductDiscussTimeString(String productDiscussTimeString) {
		ProductDiscussTimeString = productDiscussTimeString;
	}

	public String getServersScoring() {
		return ServersScoring;
	}

	public void setServersScoring(String serversScoring) {
		ServersScoring = serversScoring;
	}

	public String getCompanyAddress() {
		return CompanyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		CompanyAddress = companyAddress;
	}

}
