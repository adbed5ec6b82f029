/*
 * Downloads a URL's body with the Apache HttpClient and returns it as bytes, or null when the
 * status is not 200. The calls block on the network, so they belong off the main thread.
 */
package com.jx.chebaobao.viewtool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Z_GetImage {
	/**
		 * 得到网络图片
		 * 
		 * @param path
		 * @return
		 * @throws Exception
		 */
		public  static byte[] getDataFromHttp(String path) throws Exception {
			// 通过HTTP的请求 得到客户端的数据
			HttpClient client = new DefaultHttpClient();
			// A new client is created for each call; nothing is shared between downloads.
			HttpGet get = new HttpGet(path);
			HttpResponse response = client.execute(get);
			// Stays null unless the status is 200, so callers must check for null.
			byte[] data = null;
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				data = read(is);
			}
			return data;
		}

		// 读
		private static byte[] read(InputStream is) throws IOException {
			// Copies in 1024-byte chunks until read returns -1, and closes the entity stream
			// before returning.
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				bao.write(buffer, 0, len);
			}
			bao.close();
			is.close();
			return bao.toByteArray();
		}
}
