/*
 * Replacement for NoHttp (not served): runs each request with HttpURLConnection on a worker
 * thread and hands its outcome to the listener on the main thread.
 */
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.NoHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestQueue {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped = false;

	public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
		if (stopped) {
			return;
		}
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onStart(what);
			}
		});
		// Each request gets a new thread, so any number can run at once, while NoHttp's queue runs
		// requests on a fixed number of dispatcher threads.
		new Thread(new Runnable() {
			public void run() {
				long start = System.currentTimeMillis();
				int code = -1;
				Runnable outcome;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
					conn.setRequestMethod(request.getRequestMethod().name());
					conn.setConnectTimeout(NoHttp.getDefaultConnectTimeout());
					conn.setReadTimeout(NoHttp.getDefaultReadTimeout());
					code = conn.getResponseCode();
					if (code / 100 != 2) {
						throw new IOException("HTTP " + code);
					}
					final Response<T> response = new Response<T>(request.parseResponse(readAll(conn.getInputStream())));
					conn.disconnect();
					outcome = new Runnable() {
						public void run() {
							listener.onSucceed(what, response);
						}
					};
				} catch (final Exception e) {
					final int responseCode = code;
					final long millis = System.currentTimeMillis() - start;
					outcome = new Runnable() {
						public void run() {
							listener.onFailed(what, request.url(), null, e, responseCode, millis);
						}
					};
				}
				mainHandler.post(outcome);
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onFinish(what);
					}
				});
			}
		}).start();
	}

	/** Ends the queue: requests added later are not run. */
	public void stop() {
		stopped = true;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
