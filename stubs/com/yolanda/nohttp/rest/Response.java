/*
 * Replacement for NoHttp (not served): a parsed answer.
 */
package com.yolanda.nohttp.rest;

public class Response<T> {
	private final T result;

	Response(T result) {
		this.result = result;
	}

	public T get() {
		return result;
	}
}
