/*
 * Callback that delivers a Bitmap together with the ImageView it belongs to.
 */
package com.jx.chebaobao.choseimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView img_callback,Bitmap bitmap);
}
