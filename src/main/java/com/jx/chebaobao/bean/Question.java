/*
 * One question category: its id and the name shown in QuestionAdapter's cells.
 */
package com.jx.chebaobao.bean;

/**
 * 问题分类
 */
public class Question {
	private int QuestionTypeId;
	private String QuestionTypeName;

	public int getQuestionTypeId() {
		return QuestionTypeId;
	}

	public void setQuestionTypeId(int questionTypeId) {
		QuestionTypeId = questionTypeId;
	}

	public String getQuestionTypeName() {
		return QuestionTypeName;
	}

	public void setQuestionTypeName(String questionTypeName) {
		QuestionTypeName = questionTypeName;
	}
}
