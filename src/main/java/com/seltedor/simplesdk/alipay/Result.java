/*
 * Splits Alipay's reply on semicolons and takes each part's value from between its "key={" and the
 * part's last "}". A null or empty reply leaves all three fields null.
 */
package com.seltedor.simplesdk.alipay;

import android.text.TextUtils;

/**
 * Alipay's answer, "resultStatus={9000};memo={...};result={...}", taken apart.
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// This check must come before "result", because "resultStatus" also starts with
			// "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			}
		}
	}

	private static String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}
}
