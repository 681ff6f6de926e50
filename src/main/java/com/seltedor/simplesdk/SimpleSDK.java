/*
 * Static facade the game calls to log in, pay, share, and show progress dialogs or toasts. init
 * keeps the game Activity in a static field that pay, wxLogin and showToast read later, so init
 * must run before them. login and pay log their arguments and dispatch on an enum to the WeChat,
 * Alipay or XqtAlipay classes, wrapping those classes' callbacks in this package's listeners.
 * showProgress and closeProgress share one static ProgressDialog.
 */
package com.seltedor.simplesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.util.Log;
import android.widget.Toast;

import com.seltedor.simplesdk.LoginListener.LoginDataKey;
import com.seltedor.simplesdk.alipay.Alipay;
import com.seltedor.simplesdk.alipay.XqtAlipay;
import com.seltedor.simplesdk.utils.LocationUtil;
import com.seltedor.simplesdk.utils.SDKNetworkUtils;
import com.seltedor.simplesdk.wechat.WeChatLogin;
import com.seltedor.simplesdk.wechat.WeChatLogin.WeChatLoginListener;
import com.seltedor.simplesdk.wechat.WeChatPay;
import com.seltedor.simplesdk.wechat.WeChatShare;
import com.seltedor.simplesdk.wechat.WeChatShare.WeChatShareListener;
import com.yolanda.nohttp.NoHttp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SimpleSDK {
  
  
  /**
   * Keys accepted in the login param map; SWITCH_ACCOUNT must map to a Boolean, because wxLogin
   * casts it.
   */
  public interface LoginParamKey{
    public String SWITCH_ACCOUNT = "switch_account";
  }
  
  public enum LoginType{
    WECHAT
  }
  public enum PayWay{
    WECHAT, ALIPAY, XQTALIPAY
  }

  private static Activity gameActivity;
  /**
   * Call this once before any other method here; the Activity stored here is used by pay, login
   * and showToast from then on.
   */
  public static void init(Activity activity, String wx_appid, String wx_secret){
    gameActivity = activity;
    
    LocationUtil.init(activity.getApplicationContext());
    LocationUtil.startLocation();
    
    NoHttp.initialize(activity.getApplication());
    
    //微信登录初始化
    WeChatLogin.init(activity, wx_appid, wx_secret);
    
    //分享的初始化
    WeChatShare.init(activity, wx_appid);
    
    SDKNetworkUtils.getIP(null);
  }
  
  /**
   * 登录
   * @param param 对应LoginType，不同的登录类型有不同的参数
   * @param loginType 登录类型
   */
  public static void login(Map<String, Object> param, LoginType loginType, final LoginListener listener){
    // A null map becomes empty and a null type becomes WECHAT, so callers may pass null for
    // either.
    if(param==null){
      param = new HashMap<String, Object>();
    }
    if(loginType==null){
      loginType = LoginType.WECHAT;
    }
    // Builds a log suffix of ",key=value" pairs, so a map of {switch_account=true} logs
    // "login:loginType=WECHAT,switch_account=true".
    StringBuilder sb = new StringBuilder("");
    Iterator<Entry<String, Object>> iter = param.entrySet().iterator();
    while(iter.hasNext()){
      Entry<String, Object> entry = iter.next();
      sb.append(",").append(entry.getKey()).append("=").append(entry.getValue());
    }
    Log.i("SimpleSDK", "login:loginType="+loginType.name()+sb.toString());
    switch (loginType) {
      case WECHAT:
        wxLogin(param,listener);
        break;
      //添加其他登录
    }
  }
  
  /**
   * 支付
   * @param way
   * @param orderId
   * @param payParams
   * @param listener
   */
  public static void pay(PayWay way, String orderId, String payParams, PayListener listener) {
	  // way.name() runs before the switch, so a null way throws NullPointerException and the
	  // listener is never called.
	  Log.i("SimpleSDK", "pay way="+way.name()+", pay params="+ payParams);
	  switch (way) {
	     case WECHAT:
	    	 WeChatPay.pay(gameActivity, orderId, payParams, listener);
	    	 break;
	     case ALIPAY:
	    	 Alipay.pay(gameActivity, orderId, payParams, listener);
	    	 break;
         case XQTALIPAY:
		     XqtAlipay.pay(gameActivity, orderId, payParams, listener);
		     break;
	}
  }
  
  private static void wxLogin(Map<String, Object> param, final LoginListener listener){
    // An absent key means no account switch; any value that is present must be a Boolean, or the
    // cast below throws ClassCastException.
    Object _sw_account = param.get(LoginParamKey.SWITCH_ACCOUNT);
    if(_sw_account ==null){
      _sw_account = false;
    }
    WeChatLogin.login(gameActivity, (Boolean) _sw_account, new WeChatLoginListener() {
      
      @Override
      public void onSuccess(String token, String openid) {
        Map<String, String> data = new HashMap<String,String>();
        data.put(LoginDataKey.WXTOKEN, token);
        data.put(LoginDataKey.WXOPENID, openid);
        listener.onSuccess(data);
      }
      
      @Override
      public void onFail(String msg) {
        listener.onFail(msg);
      }
    });
  }
  
  private static ProgressDialog dialog = null;
  public static void showProgress(Context ctx, String title, OnCancelListener cancelListener){
    // Dismisses any earlier dialog first, so at most one dialog from this class is on screen.
    if(dialog!=null){
      if(dialog.isShowing()){
        dialog.dismiss();
      }
      dialog = null;
    }
    dialog = new ProgressDialog(ctx);
    dialog.setTitle(title);
    // The back key cancels the dialog and fires cancelListener, but a touch outside the dialog
    // does not.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(true);
    if(cancelListener!=null){
      dialog.setOnCancelListener(cancelListener);
    }
    dialog.show();
  }
  
  public static void closeProgress(){
    // The reference is cleared only while the dialog is showing; a dialog that is already hidden
    // stays referenced until the next showProgress replaces it.
    if(dialog!=null&&dialog.isShowing()){
      dialog.dismiss();
      dialog = null;
    }
  }
  
  public static void share(final Activity activity, Map<String, String> paramMap, final ShareListener listener) {
	// A null map reports failure through the listener; a null listener only logs, and nothing is
	// shared.
	if(paramMap==null){
	  listener.onFail("paramMap不能为null");
	}else if(listener==null){
		Log.i("SimpleSDK", "share(),listener==null");
	}else {
	  StringBuilder sb = new StringBuilder("");
	  Iterator<Entry<String, String>> iter = paramMap.entrySet().iterator();
	  while(iter.hasNext()){
	    Entry<String, String> entry = iter.next();
	 	sb.append(",").append(entry.getKey()).append("=").append(entry.getValue());
	  }
	  Log.i("SimpleSDK", "WXShare:paramMap="+sb.toString());
	  final String url = paramMap.get("url");
	  final String title = paramMap.get("title");
	  final String desc = paramMap.get("desc");
	  final String picPath = paramMap.get("picPath");
	  final String shareWay = paramMap.get("shareWay");
	  final String shareType = paramMap.get("shareType");
	  
	  final WeChatShareListener mWeChatShareListener = new WeChatShareListener() {
        
        @Override
        public void onSuccess(String msg) {
          listener.onSuccess(msg);
        }
        
        @Override
        public void onFail(String msg) {
        	listener.onFail(msg);
        }
      };
      // Both share calls run on a new background thread, not on the caller's thread.
      new Thread(new Runnable() {
		public void run() {
		    // Only the shareWay "way_wechat_large_image" shares a bare image from picPath; any
		    // other value, including null, shares a webpage with url, title, desc and picPath.
		    if("way_wechat_large_image".equals(shareWay)){
			  WeChatShare.shareImg(picPath, shareType, mWeChatShareListener);
		    }else{
			  WeChatShare.shareWebpageUrl(url, title, desc, picPath, shareType, mWeChatShareListener);
		    }
		}
	  }).start();
 	}
  }

  public static void showToast(final String msg){
    // Posts to the stored Activity's UI thread, so worker threads such as the Alipay pay thread
    // can call this.
    gameActivity.runOnUiThread(new Runnable() {
      
      @Override
      public void run() {
        Toast.makeText(gameActivity, msg, Toast.LENGTH_SHORT).show();
      }
    });
  }

}
