/*
 * Stand-in for the WeChat SDK (sign-in service, not served). It plays an installed WeChat app
 * whose user says yes: sendReq answers the way WeChat does, by starting the app's
 * <package>.wxapi.WXEntryActivity with the reply in the Intent (sign-in: errCode 0, a fresh code,
 * the request's state echoed; share: errCode 0), and logs what it was asked to share.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {
	private static final String TAG = "MicroMsg.SDK";

	/**
	 * checkSignature is ignored here, while the WeChat SDK uses it to decide whether to verify the
	 * WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext(), appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		/**
		 * This always returns true, even when WeChat is not on the device, while the WeChat SDK
		 * checks for the installed app.
		 */
		public boolean isWXAppInstalled() {
			return true;
		}

		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			if (req instanceof SendAuth.Req) {
				SendAuth.Req auth = (SendAuth.Req) req;
				Log.i(TAG, "sendReq: sign-in for " + appId + ", scope " + auth.scope);
				SendAuth.Resp authResp = new SendAuth.Resp();
				authResp.code = UUID.randomUUID().toString().replace("-", "");
				authResp.state = auth.state;
				resp = authResp;
			} else if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req share = (SendMessageToWX.Req) req;
				Log.i(TAG, "sendReq: share \"" + share.message.title + "\" to "
						+ (share.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
						+ " as " + share.message.mediaObject.kind()
						+ ", thumb " + (share.message.thumbData == null ? 0 : share.message.thumbData.length) + " bytes");
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.transaction = req.transaction;
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle bundle = intent == null ? null : intent.getExtras();
			if (bundle == null || !bundle.containsKey("_wxapi_command_type")) {
				return false;
			}
			switch (bundle.getInt("_wxapi_command_type")) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				handler.onResp(new SendAuth.Resp(bundle));
				return true;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				handler.onResp(new SendMessageToWX.Resp(bundle));
				return true;
			default:
				return false;
			}
		}
	}
}
