/*
 * Receives the results the WeChat app sends back as intents. The activity builds and registers an
 * IWXAPI and passes it the launching intent, and the API then calls onResp. onResp routes login
 * replies to WeChatLogin and share replies to WeChatShare, then closes the activity. The activity
 * is hidden, so nothing shows while it runs.
 */
package com.seltedor.nanchangmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.seltedor.simplesdk.wechat.WeChatLogin;
import com.seltedor.simplesdk.wechat.WeChatShare;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 需要传true
		api = WXAPIFactory.createWXAPI(getApplicationContext(), WeChatLogin.APP_ID, true);
		api.registerApp(WeChatLogin.APP_ID);
		api.handleIntent(this.getIntent(), this);
		Log.i("WXEntryActivity" , "api.toString()=" + WeChatLogin.api.toString());
		setVisible(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent; this path uses the shared
		// WeChatLogin.api, not the api field built in onCreate.
		setIntent(intent);
		WeChatLogin.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXEntryActivity", "type=" + resp.getType() + ",msg=" + resp.errStr);
		
		if (resp.getType()== ConstantsAPI.COMMAND_SENDAUTH){
			// The authing flag is cleared before WeChatLogin.wxCallback is given the login reply.
			WeChatLogin.setAuthing(false);
			WeChatLogin.wxCallback((SendAuth.Resp)resp);
		}
		else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			WeChatShare.wxCallback((SendMessageToWX.Resp) resp);
		}
		
        // finish runs for every response type, including types neither branch handles, so each
        // reply closes the activity.
        finish();
	}
}
