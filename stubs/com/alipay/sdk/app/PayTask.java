/*
 * Stand-in for Alipay's payment SDK (billing): no payment is made. pay() answers the way Alipay
 * does when the user backs out, so nothing is ever paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static final String TAG = "PayTask";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		Log.i(TAG, "pay: " + orderInfo);
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
