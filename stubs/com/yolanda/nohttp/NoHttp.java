/*
 * Replacement for NoHttp (not served): real HTTP with HttpURLConnection on a worker thread; the
 * listener hears onStart, then onSucceed or onFailed, then onFinish, on the main thread.
 */
package com.yolanda.nohttp;

import android.app.Application;

import com.yolanda.nohttp.rest.JsonObjectRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class NoHttp {
	private static int connectTimeout = 10000;
	private static int readTimeout = 10000;

	public static void initialize(Application application) {
	}

	public static void setDefaultConnectTimeout(int millis) {
		connectTimeout = millis;
	}

	public static void setDefaultReadTimeout(int millis) {
		readTimeout = millis;
	}

	public static int getDefaultConnectTimeout() {
		return connectTimeout;
	}

	public static int getDefaultReadTimeout() {
		return readTimeout;
	}

	public static Request<JSONObject> createJsonObjectRequest(String url) {
		return createJsonObjectRequest(url, RequestMethod.GET);
	}

	public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
		return new JsonObjectRequest(url, method);
	}

	public static RequestQueue newRequestQueue() {
		return new RequestQueue();
	}
}
