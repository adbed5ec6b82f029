/*
 * Shows remote images in ImageViews. Downloads run on a shared three-thread pool, and decoded
 * bitmaps go into a process-wide memory cache. DisplayImage records which URL each view wants,
 * shows a cached bitmap or clears the view, and queues a download. A finished download is cached
 * and posted to the main thread, where it is shown only if the view still wants that URL.
 */
package com.jx.chebaobao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载网络图片并显示到 ImageView，图片缓存在内存里（所有实例共用）
 */
public class ImageLoader {
	/**
	 * The budget is an eighth of the heap limit, counted in bytes because sizeOf returns bitmap
	 * bytes: a 256 MB limit gives 32 MB.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Runs on the main thread, the only thread allowed to touch views.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后要显示的地址；列表行复用时旧地址的图片不再显示 */
	private final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * The context is not used; every field except views is static.
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * 缓存里有就直接显示，否则先清空 imageView，下载完成后在主线程显示。
	 * isLoadOnlyFromCache 为 true 时只从缓存取。
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
		views.put(imageView, url);
		Bitmap bitmap = url == null ? null : cache.get(url);
		// Setting null clears the old picture of a reused row while the new one loads.
		imageView.setImageBitmap(bitmap);
		if (bitmap != null || url == null || isLoadOnlyFromCache) {
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = download(url);
				// download returns null when the request fails or the bytes do not decode; in that
				// case the view stays empty.
				if (bmp == null) {
					return;
				}
				cache.put(url, bmp);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
