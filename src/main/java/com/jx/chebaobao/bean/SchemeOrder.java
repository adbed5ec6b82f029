/*
 * Serializable record tying a request to a program chosen for it: request id, type and status,
 * program id, number, name, details, price and time, the offering company, a payment type and a
 * key. All thirteen fields are strings, null until set, and each setter only stores its argument.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

public class SchemeOrder implements Serializable {
	/**
	 * Kept at 1 so objects written before a field was added still load, with that field null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stored exactly as given, with no formatting or masking.
	 */
	private String CdKey;
	private String RequirementsId;
	private String CompanyId;
	private String CompanyName;
	private String PayTypeName;
	private String ProgramAddTime;
	private String ProgramDetails;
	/**
	 * ProgramId and ProgramNumber are separate fields set independently; nothing checks that they
	 * belong to the same program.
	 */
	private String ProgramId;
	private String ProgramName;
	/**
	 * Price is text; parse it before arithmetic and guard against null when it was never set.
	 */
	private String ProgramPrice;

	private String QuestionType;
	/**
	 * Request status held as text, so any code branching on it compares strings exactly.
	 */
	private String RequirementsStatus;
	private String ProgramNumber;

	public String getCdKey() {
		return CdKey;
	}

	public void setCdKey(String cdKey) {
		CdKey = cdKey;
	}

	public String getRequirementsId() {
		return RequirementsId;
	}

	public void setRequirementsId(String requirementsId) {
		RequirementsId = requirementsId;
	}

	public String getProgramNumber() {
		return ProgramNumber;
	}

	public void setProgramNumber(String programNumber) {
		ProgramNumber = programNumber;
	}

	public String getProgramDetails() {
		return ProgramDetails;
	}

	public void setProgramDetails(String programDetails) {
		ProgramDetails = programDetails;
	}

	public String getCompanyId() {
		return CompanyId;
	}

	public void setCompanyId(String companyId) {
		CompanyId = companyId;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getPayTypeName() {
		return PayTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		PayTypeName = payTypeName;
	}

	public String getProgramAddTime() {
		return ProgramAddTime;
	}

	public void setProgramAddTime(String programAddTime) {
		ProgramAddTime = programAddTime;
	}

	public String getProgramId() {
		return ProgramId;
	}

	public void setProgramId(String programId) {
		ProgramId = programId;
	}

	public String getProgramName() {
		return ProgramName;
	}

	public void setProgramName(String programName) {
		ProgramName = programName;
	}

	public String getProgramPrice() {
		return ProgramPrice;
	}

	public void setProgramPrice(String programPrice) {
		ProgramPrice = programPrice;
	}

	public String getQuestionType() {
		return QuestionType;
	}

	public void setQuestionType(String questionType) {
		QuestionType = questionType;
	}

	public String getRequirementsStatus() {
		return RequirementsStatus;
	}

	public void setRequirementsStatus(String requirementsStatus) {
		RequirementsStatus = requirementsStatus;
	}

}
