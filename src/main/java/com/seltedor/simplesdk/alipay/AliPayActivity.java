/*
 * Invisible, full-screen, untitled Activity that XqtAlipay.pay launches to host one payment.
 * onCreate hands the Activity to XqtAlipay.startPay. The payment result comes back in
 * onActivityResult, which reports it to XqtAlipay.callback and then finishes.
 */
package com.seltedor.simplesdk.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class AliPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVisible(false);
		XqtAlipay.startPay(AliPayActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult: resquestCode="+ requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		try {
		   Bundle b = data.getExtras();
		   String respCode = b.getString("resultCode");/* 根据业务实际情况而定 */
		   System.out.println("resultCode="+ respCode);
		   // Only a resultCode of "success", in any letter case, counts as paid; an empty or any
		   // other code reports FAIL.
		   if (!TextUtils.isEmpty(respCode)&& respCode.equalsIgnoreCase("success")) {
			   Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			   XqtAlipay.callback(XqtAlipay.PayResult.SUCCESS, "");
		   } else {
		   	  Toast.makeText(this, "未支付", Toast.LENGTH_SHORT).show();
		   	  XqtAlipay.callback(XqtAlipay.PayResult.FAIL, "未支付");
		   }

		} catch (Exception e) {
		   // Any exception, such as one from a null result Intent, reports FAIL with an
		   // unknown-reason message.
		   Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		   XqtAlipay.callback(XqtAlipay.PayResult.FAIL, "未知原因");
		}
		// Runs on every path, so the host Activity is removed after each result.
		this.finish();
	}
}
