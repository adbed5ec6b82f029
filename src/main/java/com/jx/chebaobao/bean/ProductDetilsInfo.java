package com.jx.chebaobao.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Pairs an image URL with a Bitmap. bt stays null until it is set, and is not serialized, as a
 * Bitmap cannot be.
 */
public class ProductDetilsInfo implements Serializable {
	String ImageUrl;
	transient Bitmap bt;

	public Bitmap getBt() {
		return bt;
	}

	public void setBt(Bitmap bt) {
		this.bt = bt;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

}
