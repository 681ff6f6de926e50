/*
 * Replacement for OkHttpUtils (not served): writes the body to destFileDir/destFileName.
 */
package com.zhy.http.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
	private final String destFileDir;
	private final String destFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response, int id) throws Exception {
		long total = response.body().contentLength();
		File dir = new File(destFileDir);
		dir.mkdirs();
		File file = new File(dir, destFileName);
		InputStream in = response.body().byteStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				inProgress(total > 0 ? done * 1.0f / total : 0, total, id);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}
}
