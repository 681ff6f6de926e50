/*
 * Looks up the device's public IP by sending a GET to a lookup service and reading "data.ip" from
 * the JSON reply. The result goes to GetIPListener, and any failure is reported as "". Each call
 * uses its own request queue, which it stops when the request finishes. The last IP found is kept
 * in a static field and handed back by later calls.
 */
package com.seltedor.simplesdk.utils;

import android.util.Log;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKNetworkUtils {
	
	private static final String TAG = "SDKNetworkUtils";

	private static String ip = null;

	// 获取IP地址的超时时长
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 2000;

	// 获取IP地址的Url
	private static final String GET_IP_URL = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";

	/**
	 * @info 获取IP
	 * @param listener
	 *            结果监听器
	 * @return IP字符串
	 */
	public static String getIP(final GetIPListener listener) {
		NoHttp.setDefaultConnectTimeout(CONNECT_TIMEOUT);
		NoHttp.setDefaultReadTimeout(READ_TIMEOUT);
		Request<JSONObject> request = NoHttp.createJsonObjectRequest(GET_IP_URL, RequestMethod.GET);

		// A fresh queue for each call; onFinish stops it once its one request ends.
		final RequestQueue requestQueue = NoHttp.newRequestQueue();
		requestQueue.add(0, request, new OnResponseListener<JSONObject>() {
			@Override
			public void onStart(int what) {
			}

			@Override
			public void onSucceed(int what, Response<JSONObject> response) {
				JSONObject result = response.get();
				Log.d(TAG, "get ip response = " + result.toString());
				try {
					JSONObject nameValuePairs = result.getJSONObject("data");
					// With org.json, a missing "data" makes getJSONObject throw and lands in the
					// catch. A "data" with no "ip" takes the else branch. Both paths report "".
					if (nameValuePairs != null && nameValuePairs.has("ip")) {
						ip = nameValuePairs.getString("ip");
						if (listener != null) {
							listener.onResult(ip);
						}
					} else {
						if (listener != null) {
							listener.onResult("");
						}
					}
				} catch (JSONException e) {
					if (listener != null) {
						listener.onResult("");
					}
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
				Log.d(TAG, "get ip falied:" + url);
				if (listener != null) {
					listener.onResult("");
				}
			}

			@Override
			public void onFinish(int what) {
				requestQueue.stop();
			}
		});
		// The request is asynchronous, so this returns the IP kept from an earlier success, or
		// null before any. The new result reaches the caller only through the listener.
		return ip;
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}

	public interface GetIPListener {
		public void onResult(String ip);
	}
}
