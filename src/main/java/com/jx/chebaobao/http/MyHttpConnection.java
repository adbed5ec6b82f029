/*
 * Sends GET and form POST requests over HttpURLConnection and returns the reply body as text. Both
 * public methods first call open, which percent-encodes the URL and sets 15-second timeouts. They
 * then call answer, which returns null for a non-2xx status and otherwise reads the whole body.
 * The connection is disconnected in a finally block whether answer returns or throws.
 */
package com.jx.chebaobao.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

/**
 * GET 和表单 POST 请求。没有共享状态，可被多个线程同时使用。
 */
public class MyHttpConnection {

	/**
	 * 返回 UTF-8 文本；服务器答复不是 2xx 时返回 null
	 */
	public String doGet(String url) throws ClientProtocolException, IOException {
		HttpURLConnection conn = open(url);
		try {
			return answer(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 表单 POST：body 是已按 UTF-8 编码的 "a=1&b=2"，不出现在 URL 里（用于密码）。
	 * 返回 UTF-8 文本；服务器答复不是 2xx 时返回 null
	 */
	public String doPost(String url, String body) throws ClientProtocolException, IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		// setDoOutput(true) is required before getOutputStream; without it HttpURLConnection
		// refuses to hand out a request body stream.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			// Closing the stream completes the body before answer asks for the status code.
			os.close();
			return answer(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	private static String answer(HttpURLConnection conn) throws IOException {
		// Integer division picks the status class: 204 / 100 = 2 reads the body, while 404 or 500
		// give 4 or 5 and return null without reading it.
		if (conn.getResponseCode() / 100 != 2) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Bytes are decoded only once all of them are collected, so a multi-byte UTF-8 character
		// split across two 4096-byte chunks stays whole.
		return out.toString("UTF-8");
	}

	/**
	 * 参数里的汉字、空格、引号、# 等按 UTF-8 转成 %XX，URL 自身的 ? & = / : 保留。
	 * 例如 "a?Name=张 三" 变成 "a?Name=%E5%BC%A0%20%E4%B8%89"。
	 */
	private static String encode(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Masking with 0xff turns the signed byte into 0..255. Without it, the bytes of
			// Chinese characters would be negative and format would print eight hex digits.
			int c = b & 0xff;
			// Bytes 0x21 to 0x7E pass through except the ten listed characters. Space, control
			// codes, DEL and every byte above 0x7F are escaped, so '#' becomes %23; '%' itself is
			// kept.
			if (c > ' ' && c < 127 && "\"#<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return sb.toString();
	}
}
