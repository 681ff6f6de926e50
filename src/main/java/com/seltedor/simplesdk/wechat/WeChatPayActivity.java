/*
 * Shows the progress screen for a WeChat payment and drives WeChatPay. onCreate builds a
 * full-screen, untitled view and starts the order; WeChatPay updates its text and finishes it;
 * onResume starts the result query once WeChatPay.isPaying has been set after WeChat was opened.
 */
package com.seltedor.simplesdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seltedor.simplesdk.R;

public class WeChatPayActivity extends Activity {
	
	private TextView progressTips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_load);
		progressTips = (TextView) findViewById(R.id.progressTips);
		progressTips.setText("申请下单...");
		WeChatPay.startPay(this);
	}
	
	public void setProgressText(String text) {
		progressTips.setText(text);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(WeChatPay.isPaying) {
			WeChatPay.queryResult();
		}
	}
	
	@Override
    protected void onActivityResult(int resquestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult: resquestCode=" + resquestCode);
        super.onActivityResult(resquestCode, resultCode, data);
    }
	
	
}
