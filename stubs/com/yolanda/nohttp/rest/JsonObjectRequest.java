/*
 * Replacement for NoHttp (not served): a request whose body is a JSON object.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {
	public JsonObjectRequest(String url, RequestMethod method) {
		super(url, method);
	}

	@Override
	public JSONObject parseResponse(byte[] body) throws Exception {
		return new JSONObject(new String(body, "UTF-8"));
	}
}
