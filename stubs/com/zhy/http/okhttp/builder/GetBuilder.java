/*
 * Replacement for OkHttpUtils (not served): builds a GET.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.Request;

public class GetBuilder {
	private String url;

	public GetBuilder url(String url) {
		this.url = url;
		return this;
	}

	public RequestCall build() {
		return new RequestCall(new Request.Builder().url(url).get().build());
	}
}
