/*
 * Sends one JSON request over HttpURLConnection and returns the whole response body as a UTF-8
 * string. Any status of 300 or more, and any I/O failure, becomes a RuntimeException whose message
 * names the method, the URL and the status.
 */
package com.star.activiti.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 以 JSON 方式调用 REST 服务，返回响应体
 */
public class RestInvokeUtils {

	private RestInvokeUtils(){}

	public static Object invoke(String url, Map<String, String> header, String args, String httpMethod){
		String method = httpMethod.trim().toUpperCase();
		// Stays -1 in the failure message when the I/O error happens before a response code is
		// read.
		int status = -1;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type", "application/json");
			// Caller headers are set after the default, so a Content-Type entry in the map
			// replaces application/json.
			header.forEach(connection::setRequestProperty);
			// A GET, or a null args, sends no body at all.
			if(!"GET".equals(method) && null != args){
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(args.getBytes(StandardCharsets.UTF_8));
				}
			}
			status = connection.getResponseCode();
			if(status >= 300){
				throw new RuntimeException(method + " " + url + " failed, status " + status);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for(int n; (n = in.read(buffer)) != -1;){
					body.write(buffer, 0, n);
				}
			}
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(method + " " + url + " failed, status " + status, e);
		}
	}
}
