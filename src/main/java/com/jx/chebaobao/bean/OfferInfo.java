/*
 * Holds one offer from a company: the company's id and name, the offer's id, name, details, price
 * and time, a status given as a key and a value, and an image URL. Every field is a string and
 * stays null until set.
 */
package com.jx.chebaobao.bean;

public class OfferInfo {
	/**
	 * A time kept as text, in whatever form it was set.
	 */
	String AddProgramTime;
	String CompanyId;
	String CompanyName;
	String ProgramDetails;
	String ProgramId;
	String ProgramName;
	/**
	 * The price is text; parse it before any arithmetic, and expect null if it was never set.
	 */
	String ProgramPrice;
	/**
	 * Status is stored as two separate strings, a key and a value; their setters are independent,
	 * so nothing here keeps the pair consistent.
	 */
	String ProgramSatusKey;
	String ProgramSatusValue;
	String RequirementsImageImageUrl;

	public String getProgramDetails() {
		return ProgramDetails;
	}

	public void setProgramDetails(String programDetails) {
		ProgramDetails = programDetails;
	}

	public String getProgramName() {
		return ProgramName;
	}

	public void setProgramName(String programName) {
		ProgramName = programName;
	}

	public String getProgramSatusKey() {
		return ProgramSatusKey;
	}

	public void setProgramSatusKey(String programSatusKey) {
		ProgramSatusKey = programSatusKey;
	}

	public String getProgramSatusValue() {
		return ProgramSatusValue;
	}

	public void setProgramSatusValue(String programSatusValue) {
		ProgramSatusValue = programSatusValue;
	}

	public String getRequirementsImageImageUrl() {
		return RequirementsImageImageUrl;
	}

	public void setRequirementsImageImageUrl(String requirementsImageImageUrl) {
		RequirementsImageImageUrl = requirementsImageImageUrl;
	}

	public String getAddProgramTime() {
		return AddProgramTime;
	}

	public void setAddProgramTime(String addProgramTime) {
		AddProgramTime = addProgramTime;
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

	public String getProgramPrice() {
		return ProgramPrice;
	}

	public void setProgramPrice(String programPrice) {
		ProgramPrice = programPrice;
	}

	public String getProgramId() {
		return ProgramId;
	}

	public void setProgramId(String programId) {
		ProgramId = programId;
	}

}
