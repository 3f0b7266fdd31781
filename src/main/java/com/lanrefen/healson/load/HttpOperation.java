/*
 * HTTP helper over HttpURLConnection. Every request goes through connect, which attaches the
 * JSESSIONID cookie from Constant.SESSION_ID and stores any new one the server sends, so one
 * session is shared by all instances and calls. getDatabyNet chooses between a query string and a
 * body, connectPostbyFile builds a multipart body in memory, and loginCheck tests the session
 * before logging in again with Constant.USERNAME and Constant.PASSWORD. Failures come back as the
 * exception message instead of being thrown.
 */
package com.lanrefen.healson.load;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrevan.housekeeping.app.HousekeepingApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求。会话 cookie (JSESSIONID) 保存在 Constant.SESSION_ID，每次请求都带上。
 */
public class HttpOperation {

	/** 服务器根地址，以 / 结尾 */
	public static final String BASE_URL_INIT = HousekeepingApplication.getBaseUrl();
	/** 服务器根地址，不带结尾的 / */
	public static final String BASE_URL_RES = BASE_URL_INIT.replaceAll("/+$", "");
	/**
	 * Trailing slashes of the base are removed first, so a base ending in "/app//" gives "/app" in
	 * BASE_URL_RES and "/app/admin" here.
	 */
	public static final String BASE_URL = BASE_URL_RES + "/admin";

	private static final String CHARSET = "UTF-8";
	private static final String SESSION_COOKIE = "JSESSIONID";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 校验当前会话；失效时用保存的用户名和密码重新登录。
	 */
	public boolean loginCheck() {
		// Success means a JSON reply whose status field is "success"; any other reply, including
		// an exception message, falls through to the login below.
		if (isSuccess(getDatabyNet("GET", BASE_URL_RES + "/loginCheck", ""))) {
			return true;
		}
		if (Constant.USERNAME == null || Constant.PASSWORD == null) {
			return false;
		}
		try {
			String params = "username=" + URLEncoder.encode(Constant.USERNAME, CHARSET)
					+ "&password=" + URLEncoder.encode(Constant.PASSWORD, CHARSET);
			// The login response passes through connect, which stores its JSESSIONID, so later
			// requests carry the new session.
			return isSuccess(getDatabyNet("POST", BASE_URL_INIT + "loginHousekeepingMobile", params));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 登录校验之后取数据
	 */
	public String getDatabyNetAfterCheck(String method, String url, String params) {
		return getDatabyNet(method, url, params);
	}

	/**
	 * GET 时参数拼在地址后；POST 时参数作为请求体（表单或 json）。
	 */
	public String getDatabyNet(String method, String url, String params) {
		if ("GET".equals(method)) {
			if (params != null && params.length() > 0) {
				// Appends with & when the url already has a query: "list?page=1" plus "size=20"
				// gives "list?page=1&size=20".
				url = url + (url.contains("?") ? "&" : "?") + params;
			}
			return connect("GET", url, null, null);
		}
		String body = params == null ? "" : params;
		String trimmed = body.trim();
		// A body that starts with { or [ after trimming is sent as JSON, anything else as a form;
		// "a=1&b=2" is sent form-encoded.
		String contentType = trimmed.startsWith("{") || trimmed.startsWith("[")
				? "application/json;charset=UTF-8" : "application/x-www-form-urlencoded";
		return connect("POST", url, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	public String connectPostbyForm(String url, String params) {
		return getDatabyNet("POST", url, params);
	}

	/**
	 * multipart/form-data 上传，文件按 map 的 key 作为字段名。
	 */
	public String connectPostbyFile(String url, Map<String, String> params, Map<String, File> files) {
		// Each part opens with --boundary, and the body closes with --boundary--, which is how the
		// receiver splits fields and files.
		String boundary = "----HealsonBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					write(body, "--" + boundary + "\r\n");
					write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
					write(body, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
					write(body, (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					write(body, "--" + boundary + "\r\n");
					write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
							+ file.getName() + "\"\r\n");
					write(body, "Content-Type: application/octet-stream\r\n\r\n");
					// Each file is read fully into memory. A missing file makes FileInputStream
					// throw, and its message is returned without sending anything.
					InputStream in = new FileInputStream(file);
					try {
						copy(in, body);
					} finally {
						in.close();
					}
					write(body, "\r\n");
				}
			}
			write(body, "--" + boundary + "--\r\n");
		} catch (IOException e) {
			return e.getMessage();
		}
		return connect("POST", url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	/**
	 * 返回响应内容；连接失败时返回异常信息。
	 */
	private String connect(String method, String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (Constant.SESSION_ID != null) {
				conn.setRequestProperty("Cookie", SESSION_COOKIE + "=" + Constant.SESSION_ID);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// The whole body is known in advance, so its length is fixed and the connection
				// sends it without chunking.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Runs for every response, error codes included, so a session cookie is kept even when
			// the request failed.
			keepSession(conn);
			// Codes of 400 and above carry their body on the error stream; when that stream is
			// null, null is returned.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			try {
				copy(in, result);
			} finally {
				in.close();
			}
			return result.toString(CHARSET);
		} catch (IOException e) {
			return e.getMessage();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void keepSession(HttpURLConnection conn) {
		// Header indexes are read until getHeaderField returns null; a header with a null key
		// fails the equalsIgnoreCase test and is skipped.
		for (int i = 0; ; i++) {
			String value = conn.getHeaderField(i);
			if (value == null) {
				break;
			}
			if (!"Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
				continue;
			}
			for (String part : value.split(";")) {
				part = part.trim();
				if (part.startsWith(SESSION_COOKIE + "=")) {
					// Example: "JSESSIONID=abc12; Path=/; HttpOnly" sets SESSION_ID to "abc12";
					// with several Set-Cookie headers, the last JSESSIONID wins.
					Constant.SESSION_ID = part.substring(SESSION_COOKIE.length() + 1);
				}
			}
		}
	}

	private boolean isSuccess(String json) {
		if (json == null) {
			return false;
		}
		try {
			// Null, non-JSON text such as an exception message, or a missing status field all
			// count as failure.
			return "success".equals(new JSONObject(json).optString("status"));
		} catch (Exception e) {
			return false;
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// Copies in 8 KB chunks until read signals end of stream with -1; neither stream is closed
		// here.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

}
