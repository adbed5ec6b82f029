/*
 * Holds one chosen photo. A null bit marks an empty add slot in ZPhoto.data.
 */
package com.jx.chebaobao.bean;

import android.graphics.Bitmap;

/**
 * 选中的一张照片
 */
public class ZPhotoBean {
	/**
	 * ImgFileListActivity counts only the entries where this is non-null as photos.
	 */
	private Bitmap bit;

	public Bitmap getBit() {
		return bit;
	}

	public void setBit(Bitmap bit) {
		this.bit = bit;
	}
}
