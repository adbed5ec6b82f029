/*
 * Serializable id-and-name pair for a section, both strings left null until set.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

/**
 * 章节实体类
 */
public class Paragraph implements Serializable {
	/**
	 * Fixed at 1 so older serialized copies keep loading after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	private String ParagraphId;
	private String ParagraphName;

	public String getParagraphId() {
		return ParagraphId;
	}

	public void setParagraphId(String paragraphId) {
		ParagraphId = paragraphId;
	}

	public String getParagraphName() {
		return ParagraphName;
	}

	public void setParagraphName(String paragraphName) {
		ParagraphName = paragraphName;
	}

}
