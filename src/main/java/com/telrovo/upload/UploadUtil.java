/*
 * Posts one file as a multipart/form-data body and returns the reply text. The body is the part
 * header for field file, then the raw file bytes, then the closing boundary. The reply is read
 * only for a 2xx status, and any IOException is printed and gives null.
 */
package com.telrovo.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 以 multipart/form-data 上传文件（字段名 file）
 */
public class UploadUtil {

	/**
	 * 返回服务器答复的文本，失败时返回 null
	 */
	public static String uploadFile(File file, String requestUrl) {
		// A random UUID makes it unlikely that the boundary text also appears inside the file
		// bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// Each boundary line starts with "--", and the part headers end with a blank CRLF line
			// before the data.
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The closing boundary ends with an extra "--" to mark the last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The same buffer is reused to read the reply.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
