/*
 * Replacement for OkHttpUtils (not served): runs one request through okhttp3 and hands the parsed
 * answer, or the error, to the callback on the main thread.
 */
package com.zhy.http.okhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Request request;

	RequestCall(Request request) {
		this.request = request;
	}

	public <T> void execute(final Callback<T> callback) {
		final int id = 0;
		OkHttpUtils.getClient().newCall(request).enqueue(new okhttp3.Callback() {
			public void onFailure(final Call call, final IOException e) {
				fail(call, e);
			}

			public void onResponse(final Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("request failed, response code " + response.code());
					}
					final T result = callback.parseNetworkResponse(response, id);
					mainHandler.post(new Runnable() {
						public void run() {
							callback.onResponse(result, id);
						}
					});
				} catch (Exception e) {
					fail(call, e);
				} finally {
					response.close();
				}
			}

			private void fail(final Call call, final Exception e) {
				mainHandler.post(new Runnable() {
					public void run() {
						callback.onError(call, e, id);
					}
				});
			}
		});
	}
}
