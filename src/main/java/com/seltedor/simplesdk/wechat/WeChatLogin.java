/*
 * Runs the WeChat OAuth login. init stores the app credentials, loads cached tokens from
 * DataManager and registers with the WeChat SDK. login then either renews the tokens with the
 * stored refresh token, or opens WeChatLoginActivity, which calls wxAuth to send an auth request
 * carrying a random state. wxCallback checks that state and exchanges the returned code for tokens
 * in getToken. Successful token replies are saved by setLoginCache and reported to the listener.
 * All state is static and shared, so init must run before login, and only the listener from the
 * latest login call receives results.
 */
package com.seltedor.simplesdk.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.seltedor.simplesdk.SimpleSDK;
import com.seltedor.simplesdk.bean.WXAuthBean;
import com.seltedor.simplesdk.utils.DataManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.security.SecureRandom;

import org.json.JSONObject;

public class WeChatLogin {

	private static String TAG = WeChatLogin.class.getSimpleName();

	/**
	 * Filled in by init and placed into the token and refresh URLs.
	 */
	public static String APP_ID = "";
	public static String APP_SECRET = "";

	public static IWXAPI api = null;

	/**
	 * Set by WeChatLoginActivity when it is created; wxCallback and the network-failure paths
	 * finish it.
	 */
	public static WeChatLoginActivity loginActivity = null;
	/**
	 * Replaced on every login call, so a caller whose login is superseded gets no result.
	 */
	private static WeChatLoginListener listener;
	private static Context gameContext;

	private static DataManager dataManager = null;
	private static LoginCache loginCache;

	private static boolean isAuthing = false; // 是否正在授权（普通微信授权）

	/**
	 * Lives from wxAuth until the next wxCallback, which clears it, so each request's state can
	 * match only one reply.
	 */
	private static String authState = null; // 本次授权请求的state

	/**
	 * @info 微信登录 初始化
	 * @param context
	 * @param appid
	 * @param appSecret
	 */
	public static void init(Context context, String appid, String appSecret) {
		APP_ID = appid;
		APP_SECRET = appSecret;

		gameContext = context;
		// dataManager must be set before loadLoginCache reads from it.
		dataManager = DataManager.getInstance(context);

		loadLoginCache();

		regToWx(context);
	}

	private static void loadLoginCache() {
		// Missing keys default to "" and 0, so on a fresh install the refresh token is empty and
		// login goes to reAuth.
		loginCache = new LoginCache();
		loginCache.token = dataManager.getString(WechatDataKey.TOKEN, "");
		loginCache.openid = dataManager.getString(WechatDataKey.OPENID, "");
		loginCache.expiresTime = dataManager.getLong(WechatDataKey.EXSPIRES_TIME, 0L);

		loginCache.refreshToken = dataManager.getString(WechatDataKey.REFRESH_TOKEN, "");
		loginCache.rtExpiresTime = dataManager.getLong(WechatDataKey.RT_EXSPIRES_TIME, 0L);
		Log.i(TAG, "loginCache:" + loginCache.toString());
	}

	private static void setLoginCache(WXAuthBean bean) {
		loginCache.token = bean.access_token;
		loginCache.openid = bean.openid;
		loginCache.refreshToken = bean.refresh_token;

		// expires_in is in seconds and is added to the current epoch second; for example,
		// 1,700,000,000 plus 7200 gives 1,700,007,200.
		loginCache.expiresTime = bean.expires_in + System.currentTimeMillis() / 1000;
		// The reply carries no refresh-token lifetime, so the expiry is restarted from now after
		// every successful exchange or refresh.
		loginCache.rtExpiresTime = System.currentTimeMillis() / 1000 + 2505600L; // 29 days, in seconds

		dataManager.saveString(WechatDataKey.TOKEN, loginCache.token);
		dataManager.saveString(WechatDataKey.OPENID, loginCache.openid);
		dataManager.saveString(WechatDataKey.REFRESH_TOKEN, loginCache.refreshToken);
		dataManager.saveLong(WechatDataKey.EXSPIRES_TIME, loginCache.expiresTime);
		dataManager.saveLong(WechatDataKey.RT_EXSPIRES_TIME, loginCache.rtExpiresTime);
	}

	private static boolean tokenIsValid() {
		Log.d(TAG, "tokenIsValid:expTime=" + loginCache.expiresTime + ", SystemTime=" + System.currentTimeMillis() / 1000);
		return (loginCache.expiresTime - System.currentTimeMillis() / 1000 > 0);
	}

	private static boolean refreshTokenIsValid() {
		Log.d(TAG, "tokenIsValid:rtexpTime=" + loginCache.rtExpiresTime + ", SystemTime=" + System.currentTimeMillis() / 1000);
		// The comparison is strict, so an expiry equal to the current second already counts as
		// expired.
		return (loginCache.rtExpiresTime - System.currentTimeMillis() / 1000 > 0);
	}

	private static void regToWx(Context context) {
		// Uses the application context, so the API object does not keep the passed activity alive.
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
		api.registerApp(APP_ID);
	}

	/**
	 * @info 微信登录
	 * @param activity
	 *            目标Activity
	 * @param switchAccount
	 *            是否切换账户
	 * @param listener
	 *            结果监听器
	 */
	public static void login(Activity activity, boolean switchAccount, WeChatLoginListener listener) {
		WeChatLogin.listener = listener;

		// Without a switch the stored refresh token is tried first; the browser-free auth screen
		// is shown only when none is stored or it has expired.
		if (switchAccount) {
			// 切换账号
			reAuth(activity);
		} else {
			// 刷新Token
			if (!TextUtils.isEmpty(loginCache.refreshToken) && refreshTokenIsValid()) {
				refreshToken();
			} else {
				reAuth(activity);
			}
		}
	}

	private static void reAuth(Activity activity) {
		Intent intent = new Intent(activity, WeChatLoginActivity.class);
		activity.startActivity(intent);
	}

	public static void wxAuth() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// A new state on each call replaces any pending one, so only the reply to the latest
		// request passes the check in wxCallback.
		authState = newAuthState();
		req.state = authState;
		api.sendReq(req);
	}

	private static String newAuthState() {
		// 16 random bytes become 32 lowercase hex characters. %02x prints a negative byte
		// unsigned, so byte -1 becomes "ff".
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder strBuilder = new StringBuilder();
		for (byte b : bytes) {
			strBuilder.append(String.format("%02x", b));
		}
		return strBuilder.toString();
	}

	public static void wxCallback(SendAuth.Resp resp) {
		Log.i(TAG, "wxCallback:" + resp.errStr);

		// The hidden login activity is closed first, whatever the result.
		if (loginActivity != null) {
			loginActivity.finish();
		}

		// The state is read and then cleared before it is compared, so a repeated or late reply
		// cannot match it again.
		String expectedState = authState;
		authState = null;

		// Codes other than ERR_OK and ERR_USER_CANCEL pass the SDK's error text to the listener
		// unchanged.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// A null expected state, meaning no request is pending, fails the same way as a
			// mismatch.
			if (expectedState != null && expectedState.equals(resp.state)) {
				getToken(resp.code);
			} else {
				if (listener != null) {
					listener.onFail("微信授权失败");
				}
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { // 用户取消
			if (listener != null) {
				listener.onFail("取消微信授权");
			}
		} else {
			if (listener != null) {
				listener.onFail(resp.errStr);
			}
		}
	}

	/**
	 * Exchanges the one-time code plus appid and secret for tokens. If any expected field is
	 * missing, the code jumps to the catch, which only prints the stack trace, so the listener
	 * then gets neither callback.
	 */
	private static void getToken(String code) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
		strBuilder.append("appid=").append(APP_ID);
		strBuilder.append("&secret=").append(APP_SECRET);
		strBuilder.append("&code=").append(code);
		strBuilder.append("&grant_type=authorization_code");

		Request<JSONObject> httpPostRequest = NoHttp.createJsonObjectRequest(strBuilder.toString());
		final RequestQueue requestQueue = NoHttp.newRequestQueue();
		// 16 is the request's what id; the callbacks do not use it.
		requestQueue.add(16, httpPostRequest, new OnResponseListener<JSONObject>() {

			@Override
			public void onStart(int what) {
				SimpleSDK.showProgress(gameContext, "获取授权信息...", null);
			}

			@Override
			public void onSucceed(int what, Response<JSONObject> response) {
				WXAuthBean bean = new WXAuthBean();
				JSONObject jsonObject = response.get();
				try {
					if (jsonObject.has("errcode")) {
						bean.errcode = jsonObject.getInt("errcode");
						bean.errmsg = jsonObject.getString("errmsg");
						if (listener != null) {
							listener.onFail(bean.errmsg);
						}
					} else {
						bean.access_token = jsonObject.getString("access_token");
						bean.expires_in = jsonObject.getLong("expires_in");
						bean.refresh_token = jsonObject.getString("refresh_token");
						bean.openid = jsonObject.getString("openid");
						bean.scope = jsonObject.getString("scope");

						setLoginCache(bean);

						if (listener != null) {
							listener.onSuccess(bean.access_token, bean.openid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
				Log.d(TAG, "getToken,网络错误:" + exception.toString());
				if (listener != null) {
					listener.onFail("网络错误");
				}
				loginActivity.finish();
			}

			@Override
			public void onFinish(int what) {
				// Closes the progress dialog opened in onStart and stops this call's own queue.
				SimpleSDK.closeProgress();
				requestQueue.stop();
			}
		});
	}

	/**
	 * Renews the tokens with the stored refresh token and appid only; a successful reply
	 * overwrites the whole cache, including the refresh token.
	 */
	private static void refreshToken() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("https://api.weixin.qq.com/sns/oauth2/refresh_token?");
		strBuilder.append("appid=").append(APP_ID);
		strBuilder.append("&grant_type=refresh_token");
		strBuilder.append("&refresh_token=").append(loginCache.refreshToken);

		Request<JSONObject> httpPostRequest = NoHttp.createJsonObjectRequest(strBuilder.toString());
		final RequestQueue requestQueue = NoHttp.newRequestQueue();
		requestQueue.add(16, httpPostRequest, new OnResponseListener<JSONObject>() {

			@Override
			public void onStart(int what) {
				SimpleSDK.showProgress(gameContext, "获取授权信息...", null);
			}

			@Override
			public void onSucceed(int what, Response<JSONObject> response) {
				WXAuthBean bean = new WXAuthBean();
				JSONObject jsonObject = response.get();
				try {
					if (jsonObject.has("errcode")) {
						bean.errcode = jsonObject.getInt("errcode");
						bean.errmsg = jsonObject.getString("errmsg");
						// These two codes send the user back to full authorization. The cast
						// requires the context passed to init to be an Activity.
						if (bean.errcode == 40001 || bean.errcode == 40030) {
							reAuth((Activity) gameContext);
						} else {
							if (listener != null) {
								listener.onFail(bean.errmsg);
							}
						}
					} else {
						bean.access_token = jsonObject.getString("access_token");
						bean.expires_in = jsonObject.getLong("expires_in");
						bean.refresh_token = jsonObject.getString("refresh_token");
						bean.openid = jsonObject.getString("openid");
						bean.scope = jsonObject.getString("scope");

						setLoginCache(bean);

						if (listener != null) {
							listener.onSuccess(bean.access_token, bean.openid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
				Log.d(TAG, "refreshToken,网络错误:" + exception.toString());
				if (listener != null) {
					listener.onFail("网络错误");
				}
				if (loginActivity != null) {
					loginActivity.finish();
				}
			}

			@Override
			public void onFinish(int what) {
				SimpleSDK.closeProgress();
				requestQueue.stop();
			}
		});
	}

	public static boolean isAuthing() {
		return isAuthing;
	}

	public static void setAuthing(boolean authing) {
		isAuthing = authing;
	}

	/**
	 * Reports a return without a reply using the same message as a user cancel in wxCallback.
	 */
	public static void noAuth() {
		if (listener != null) {
			listener.onFail("取消微信授权");
		}
	}

	public interface WeChatLoginListener {
		public void onSuccess(String token, String openid);

		public void onFail(String msg);
	}

	/**
	 * Keys under which DataManager stores the cache; changing them makes previously saved logins
	 * unreadable.
	 */
	public interface WechatDataKey {
		public static final String TOKEN = "wx_token";
		public static final String OPENID = "wx_openid";
		public static final String EXSPIRES_TIME = "wx_expires_time";

		public static final String REFRESH_TOKEN = "wx_refresh_token";
		public static final String RT_EXSPIRES_TIME = "wx_rt_expires_time";
	}
}
