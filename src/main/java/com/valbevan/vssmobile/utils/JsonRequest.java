package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.server.RemoteApi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP requests to the app server. The answer is a map with "code" (the HTTP status, 528 when
 * the server could not be reached) and, for status 200, "data" (the response text, a JSON object).
 */
public class JsonRequest {

	/** POSTs the parameters as a form. */
	public static Map<String, Object> post(String url, HashMap<String, String> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request(url, form.toString());
	}

	/** The server's GET answer, in the same form (RemoteApi.httpGet). */
	public static Map<String, Object> get(String url) {
		return RemoteApi.httpGet(url);
	}

	private static Map<String, Object> request(String url, String form) {
		Map<String, Object> result = new HashMap<String, Object>();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			result.put("code", code);
			if (code == HttpURLConnection.HTTP_OK) {
				result.put("data", RemoteApi.readStreamToString(conn.getInputStream()));
			}
		} catch (Exception e) {
			result.put("code", 528);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
