/*
 * Replacement for OkHttpUtils (not served): builds a multipart POST of form fields and files.
 */
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {
	private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
	private String url;

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder addFile(String name, String filename, File file) {
		body.addFormDataPart(name, filename, RequestBody.create(MediaType.parse("application/octet-stream"), file));
		return this;
	}

	public PostFormBuilder params(Map<String, String> params) {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.addFormDataPart(entry.getKey(), entry.getValue());
		}
		return this;
	}

	public RequestCall build() {
		return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
	}
}
