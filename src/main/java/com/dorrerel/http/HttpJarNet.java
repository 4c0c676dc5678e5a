/*
 * Runs a blocking HTTP GET and reports the outcome in a RequestCallBackInfo instead of throwing:
 * status code, body decoded as UTF-8, and a success flag.
 */
package com.dorrerel.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SIP 模块用的简单 HTTP GET.
 */
public class HttpJarNet {

	/** 一次请求的结果 */
	public static class RequestCallBackInfo {
		public boolean requestStatus;
		public int serverStatusCode;
		public String serverCallBackInfo;
	}

	public RequestCallBackInfo runGetHttp(String url) {
		RequestCallBackInfo info = new RequestCallBackInfo();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// The code is recorded before the body is read: for an error status getInputStream
			// throws, so requestStatus ends false while serverStatusCode still holds the code,
			// such as 404.
			info.serverStatusCode = conn.getResponseCode();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			info.serverCallBackInfo = out.toString("UTF-8");
			info.requestStatus = true;
		} catch (Exception e) {
			info.requestStatus = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return info;
	}
}
