/*
 * Serializable record for a notice: a title, a content link, an image link and two int ids. With
 * no declared serialVersionUID, the serial version is computed from the class shape, so adding or
 * renaming a field changes it.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

/*
 * 公告实体类
 */
public class Notice implements Serializable {
	/**
	 * Unlike the string fields, this and id are ints, so an unset value reads as 0 rather than
	 * null.
	 */
	private int ContentInfoId;
	private String ContentTitle;
	private String ContentUrl;
	private String ImgUrl;
	/**
	 * A second int id kept apart from ContentInfoId; each setter touches only its own field.
	 */
	private int id;

	public int getContentInfoId() {
		return ContentInfoId;
	}

	public void setContentInfoId(int contentInfoId) {
		ContentInfoId = contentInfoId;
	}

	public String getContentTitle() {
		return ContentTitle;
	}

	public void setContentTitle(String contentTitle) {
		ContentTitle = contentTitle;
	}

	public String getContentUrl() {
		return ContentUrl;
	}

	public void setContentUrl(String contentUrl) {
		ContentUrl = contentUrl;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
