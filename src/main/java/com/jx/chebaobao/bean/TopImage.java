/*
 * Holds one bitmap for the home carousel.
 */
package com.jx.chebaobao.bean;

import android.graphics.Bitmap;

/**
 * 首页轮播图片
 */
public class TopImage {
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
