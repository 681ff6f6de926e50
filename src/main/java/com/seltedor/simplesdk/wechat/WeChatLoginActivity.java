package com.seltedor.simplesdk.wechat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.seltedor.simplesdk.SimpleSDK;

public class WeChatLoginActivity extends Activity {

	private static String TAG = WeChatLoginActivity.class.getSimpleName();

	/**
	 * The first onResume follows onCreate; any later one means the user came back from the WeChat
	 * app.
	 */
	private boolean firstResume = true; // 是否首次onResume

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVisible(false);

		WeChatLogin.loginActivity = this;
		SimpleSDK.showProgress(this, "微信授权中...", null);
		WeChatLogin.setAuthing(true);
		WeChatLogin.wxAuth();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back while still marked as authorizing is treated as a cancel. The flag is set to
		// true in onCreate and cleared when WeChat's reply reaches WXEntryActivity.
		if (!firstResume && WeChatLogin.isAuthing()) {
			Log.d(TAG, "取消微信授权");
			WeChatLogin.noAuth();
			finish();
		}
		firstResume = false;
	}

	@Override
	protected void onDestroy() {
		// Closes the progress shown in onCreate, however this screen ends.
		SimpleSDK.closeProgress();
		super.onDestroy();
	}
}
