/*
 * Stand-in for the XQT Alipay payment SDK (billing): Transit starts the payment in the Alipay app
 * for a result, the way the SDK does. Nothing here ever answers paid; only the result that the
 * other app (or a test) hands back decides.
 */
package com.xqt.now.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class XqtPayForZFB {
	public static final int REQUEST_CODE = 0x5a;

	public static String consumerId;
	public static String mhtOrderName;
	public static String mhtOrderAmt;
	public static String mhtOrderDetail;
	public static String mhtOrderNo;
	public static String notifyUrl;
	public static String superid;
	public static String sign;

	public static void Transit(Activity activity) {
		Uri uri = Uri.parse("alipays://platformapi/startapp").buildUpon()
				.appendQueryParameter("customerid", consumerId)
				.appendQueryParameter("superid", superid)
				.appendQueryParameter("sdcustomno", mhtOrderNo)
				.appendQueryParameter("orderAmount", mhtOrderAmt)
				.appendQueryParameter("orderName", mhtOrderName)
				.appendQueryParameter("orderDetail", mhtOrderDetail)
				.appendQueryParameter("noticeurl", notifyUrl)
				.appendQueryParameter("sign", sign)
				.build();
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_CODE);
	}
}
