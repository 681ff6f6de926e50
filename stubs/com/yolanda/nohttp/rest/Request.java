/*
 * Replacement for NoHttp (not served): a request whose body is parsed into T.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

public abstract class Request<T> {
	private final String url;
	private final RequestMethod method;

	protected Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public String url() {
		return url;
	}

	public RequestMethod getRequestMethod() {
		return method;
	}

	public abstract T parseResponse(byte[] body) throws Exception;
}
