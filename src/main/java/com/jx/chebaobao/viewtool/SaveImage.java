/*
 * Keeps two static lists shared across screens: photos picked for a request, and compressed JPEG
 * files waiting for upload. small writes each file and adds it to Files. deleteImageFile removes
 * those files from disk and empties Files, leaving values untouched.
 */
package com.jx.chebaobao.viewtool;

import android.content.Context;
import android.graphics.Bitmap;

import com.jx.chebaobao.bean.ZPhotoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 需求界面选中的照片（values）和待上传的压缩图片文件（Files），各界面共用
 */
public class SaveImage {
	public static List<ZPhotoBean> values = new ArrayList<ZPhotoBean>();
	public static List<File> Files = new ArrayList<File>();

	/**
	 * 删除已保存的图片文件并清空 Files
	 */
	public static void deleteImageFile() {
		for (File file : Files) {
			file.delete();
		}
		Files.clear();
	}

	/**
	 * 长边缩到 800 像素以内，存为应用 files 目录下名为 name 的 JPEG 文件，并加入 Files
	 */
	public static void small(Bitmap bitmap, Context context, String name) throws IOException {
		// Scales so the long side fits in 800 pixels. 1600×1200 gives 0.5 and becomes 800×600;
		// 600×400 gives a scale above 1 and keeps its size.
		float scale = 800f / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		File file = new File(context.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// A file is listed only after it has been written and closed.
		Files.add(file);
	}
}
