/*
 * Holds one request summary: its id, its question type, when it was added and how many programs it
 * has, all as strings.
 */
package com.jx.chebaobao.bean;

public class SchemeInfo {
	/**
	 * A count held as text; a numeric test such as checking for zero needs it parsed, and null
	 * means it was never set.
	 */
	String ProgramCount;
	String AddTime;
	String RequirementsId;
	String QuestionType;

	public String getProgramCount() {
		return ProgramCount;
	}

	public void setProgramCount(String programCount) {
		ProgramCount = programCount;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getRequirementsId() {
		return RequirementsId;
	}

	public void setRequirementsId(String requirementsId) {
		RequirementsId = requirementsId;
	}

	public String getQuestionType() {
		return QuestionType;
	}

	public void setQuestionType(String questionType) {
		QuestionType = questionType;
	}

}
