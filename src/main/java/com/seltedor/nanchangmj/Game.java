/*
 * Bridges a Cocos2d-x game's script layer to Android services: login, payment, sharing, voice,
 * video, dialer, location and channel lookup. The activity stores itself in a static field in
 * onCreate, and the static helpers and registered handlers reach the activity through that field.
 * checkPlatformCallInit fills SDKCallback.androidPCFs with named handlers, and platformCall and
 * platformSupports run it before every lookup. Handlers that finish later save the script's
 * callback id in a static field. Their listeners then send results back through
 * SDKCallback.nativePlatformCallback as parallel type, double and string arrays.
 * onClearAllCallbacks zeroes those ids.
 */
package com.seltedor.nanchangmj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.seltedor.PhoneStateUtils;
import com.seltedor.PlatformCallResult;
import com.seltedor.SDKCallback;
import com.seltedor.UserPicture;
import com.seltedor.playVedio.VideoActivity;
import com.seltedor.simplesdk.LoginListener;
import com.seltedor.simplesdk.PayListener;
import com.seltedor.simplesdk.ShareListener;
import com.seltedor.simplesdk.SimpleSDK;
import com.seltedor.simplesdk.utils.LocationUtil;
import com.seltedor.simplesdk.utils.SDKNetworkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as SDKCallback's PackageInfoProvider, answering getMainActivity with the static
 * instance.
 */
public class Game extends Cocos2dxActivity implements SDKCallback.PackageInfoProvider {
    /**
     * Read by every static helper that needs a Context (sdkPlayMp4, callPhone, simpleShared,
     * getSpreader, InitVoice), so those helpers need onCreate to have run first.
     */
    public static Game instance = null;
    private PhoneStateUtils mPhoneStateUtils;
    /**
     * Key in Cocos2dxHelper's string storage under which getSpreader keeps the last channel read
     * from metadata, so a later run can fall back to it.
     */
    private static final String SPREADER_KEY = "__lk__spreader";
    /**
     * Script callback ids saved by the handlers below; 0 means no listener is bound, and the login
     * and pay listeners test for 0 before reporting.
     */
    public static long lkOnSDKLoginCallbackID = 0;
    public static long lkOnSetHandlerAndroidID = 0;
    public static long lkOnSDKBindAccountCallbackID = 0;
    public static long lkSimpleSDKLoginCallbackID = 0;
    public static long playFinishID = 0;
    public static long lkOnSimpleSDKPayCallbackID = 0;
    /**
     * Set true first thing in onPause and cleared first thing in onResume; onLuaDidEnterBackGround
     * forwards to the engine only while it is true.
     */
    public static boolean isPause = false;
    static String hostIPAdress = "0.0.0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate and setPkgInfoProvider, so the provider registered next
        // and any static helper reached afterwards find this activity.
        instance = this;
        super.onCreate(savedInstanceState);
        // Registers this activity as the package-info provider; SDKCallback later gets the
        // activity back through getMainActivity.
        SDKCallback.setPkgInfoProvider(instance);

        // SDK初始化，使用SDK API之前必须要先执行本方法
        SimpleSDK.init(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");

        // 调试模式下保持亮屏，并检查网络连接
        if (AppActivity.nativeIsDebug()) {
            // Debug builds only: keep the screen on and warn when neither Wi-Fi nor Ethernet is
            // the active network.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The dialog does not block, so onCreate carries on at once. OK opens Wi-Fi settings,
            // then finishes and ends the process with System.exit(0). Cancel only dismisses it,
            // and startup continues without a network.
            if (!isNetworkConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning");
                builder.setMessage("Please open WIFI for debuging...");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        finish();
                        System.exit(0);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.setCancelable(true);
                builder.show();
            }
            hostIPAdress = getHostIpAddress();
        }

        // 设置常亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created last in onCreate; onResume registers it after super.onResume and onPause
        // unregisters it, so its registration tracks the foreground period.
        mPhoneStateUtils = new PhoneStateUtils();
    }

    @Override
    protected void onLoadNativeLibraries() {
        super.onLoadNativeLibraries();
    }

    @Override
    protected void onPause() {
        // Order matters: the flag is set before anything else, the phone-state listener is
        // dropped, the script hears "enterbg" before super.onPause, and orientation is reported
        // last.
        isPause = true;
        mPhoneStateUtils.unregister(this);
        appBackGroundForGround("enterbg");
        super.onPause();
        SDKCallback.reportOrientation();
    }

    /*
     * 处理进入后台和回到前台事件
     */
    protected void appBackGroundForGround(String status) {
        // Sends a two-parameter message to the sdkSetHandler listener: types[0..1] say string,
        // strings[0] holds the status and strings[1] is empty. The arrays have five slots, but
        // only the count 2 tells the bridge how many to read. Like the pay callbacks, it passes
        // false as the flag, while the video, share and login reports pass true.
        int[] ts = new int[5];
        ts[0] = PlatformCallResult.TypeString;
        ts[1] = PlatformCallResult.TypeString;
        double[] ds = new double[5];
        String[] ss = new String[5];
        ss[0] = status;
        ss[1] = "";
        // 调用sdkSetHandler绑定的监听
        SDKCallback.nativePlatformCallback(lkOnSetHandlerAndroidID, false, 2, ts, ds, ss);
    }

    @Override
    protected void onResume() {
        // Mirrors onPause in reverse: the flag is cleared before super.onResume, the phone
        // listener is registered after it, orientation is reported, and "enterfg" goes to the
        // script last.
        isPause = false;
        super.onResume();
        mPhoneStateUtils.register(this);
        SDKCallback.reportOrientation();
        appBackGroundForGround("enterfg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the UserPicture singleton only when one exists; super handles
        // them first in every case.
        if (UserPicture.getInstance() != null) {
            UserPicture.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    // 判断是否通过WIFI或以太网连接
    private boolean isNetworkConnected() {
        // Returns true only when the active network is Wi-Fi or, where the platform defines it,
        // Ethernet. Mobile data, no active network or a missing ConnectivityManager all give
        // false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            ArrayList<Integer> netTypes = new ArrayList<Integer>();
            netTypes.add(ConnectivityManager.TYPE_WIFI);
            try {
                // TYPE_ETHERNET is looked up by reflection. If the field is absent,
                // NoSuchFieldException is ignored and only Wi-Fi counts; an IllegalAccessException
                // is rethrown unchecked. getInt(null) works because the field is static.
                Field reflectField = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
                netTypes.add(reflectField.getInt(null));
            } catch (NoSuchFieldException ignorable) {
            } catch (IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }
            if (networkInfo != null && netTypes.contains(networkInfo.getType())) {
                return true;
            }
        }
        return false;
    }

    public String getHostIpAddress() {
        WifiManager wifiMgr = (WifiManager) this.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        return (ip & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF) + "." +
                (ip >>> 8 & 0xFF);
    }

    public static String getLocalIpAddress() {
        // Returns the value cached in onCreate, not a fresh lookup.
        return hostIPAdress;
    }

    //获取渠道号!
    public static String getSpreader1(Activity instance) {
        // Channel id from the app's metadata via SDKCallback. Any exception is swallowed, so a
        // failure gives null.
        String s = null;
        try {
            s = SDKCallback.getChannelFromMeta(instance);
        } catch (Exception e) {
        }
        return s;
    }

    //获取渠道号!
    public static String getSpreader2(Activity instance) {
        try {
            // Stored channel from Cocos2dxHelper. An empty string counts as absent, and both that
            // and any exception give null.
            String s = Cocos2dxHelper.getStringForKey(SPREADER_KEY, "");
            if (s != null && !s.equals(""))
                return s;
        } catch (Exception e) {
        }
        return null;
    }

    public static String getSpreader() {
        // Metadata wins: when present and different from the stored copy, it is written back so
        // later calls can fall back to it. Without metadata the stored copy is used, and with
        // neither the result is "", never null. Example: metadata "abc" and storage "" stores and
        // returns "abc"; if metadata later throws, "abc" still comes from storage.
        String s1 = getSpreader1(instance);
        if (s1 != null) {
            String s2 = Cocos2dxHelper.getStringForKey(SPREADER_KEY, "");
            if (!s1.equals(s2)) {
                Cocos2dxHelper.setStringForKey(SPREADER_KEY, s1);
            }
        } else {
            s1 = getSpreader2(instance);
            if (s1 == null) {
                s1 = "";
            }
        }
        return s1;
    }

    public static void sdkRemoveMp4() {
        // Finishes whichever VideoActivity the static VideoActivity.instance holds; nothing is
        // reported to playFinishID here.
        VideoActivity.instance.finish();
    }

    // 播放Mp4动画
    public static void sdkPlayMp4() {
        // Starts the video screen from the main activity. Completion goes back through
        // finishPlayMp4 to the id the sdkPlayMp4 handler saved just before this call.
        Intent myIntent = new Intent(instance, VideoActivity.class);
        instance.startActivity(myIntent);
    }

    public void finishPlayMp4() {
        // Reports two empty strings, with the flag true, to the listener bound by sdkPlayMp4.
        int[] ts = new int[5];
        ts[0] = PlatformCallResult.TypeString;
        ts[1] = PlatformCallResult.TypeString;
        double[] ds = new double[5];
        String[] ss = new String[5];
        ss[0] = "";
        ss[1] = "";
        // 调用sdkPlayMp4绑定的监听
        SDKCallback.nativePlatformCallback(playFinishID, true, 2, ts, ds, ss);
    }

    public static String getLocation() {
        // Returns LocationUtil's longitude/latitude string as is; the getLocationXY handler hands
        // it straight to the script.
        return LocationUtil.getLongitudeLatitude();
    }

    public static String getIp() {
        // The listener ignores its result, so the script only ever sees the value getIP returns
        // synchronously.
        return SDKNetworkUtils.getIP(new SDKNetworkUtils.GetIPListener() {
            public void onResult(String ip) {
            }
        });
    }

    public static void callPhone(String Number) {
        // ACTION_DIAL opens the dialer with the number filled in, and the user still places the
        // call, so the CALL_PHONE permission is not needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Number));
        instance.startActivity(callIntent);
    }

    /**
     * SimpleSDK支付
     * @param payWay      支付方式,类型:SimpleSDK.PayWay
     * @param orderId     服务器生成的唯一订单号
     * @param str_jsonObj 支付信息,JSON字符串
     */
    public static void simpleSDKPay(final SimpleSDK.PayWay payWay, String orderId, String str_jsonObj) {
        // payWay is final because both listener methods capture it. Each outcome sends the order
        // id and a status word to lkOnSimpleSDKPayCallbackID when it is nonzero. The id is left
        // set afterwards, unlike the login id.
        Log.e("DemoActivity", "simpleSDKPay 支付");
        SimpleSDK.pay(payWay, orderId, str_jsonObj, new PayListener() {
            public void onSuccess(String orderid) {
                Log.i("DemoActivity", String.valueOf(payWay) + "支付成功");
                if (lkOnSimpleSDKPayCallbackID != 0) {
                    int[] ts = new int[5];
                    ts[0] = PlatformCallResult.TypeString;
                    ts[1] = PlatformCallResult.TypeString;
                    double[] ds = new double[5];
                    String[] ss = new String[5];
                    ss[0] = orderid;
                    // Pay reports "successed" and "faild", not the "succeeded"/"failed" that login
                    // and share use, so script code must match these exact words.
                    ss[1] = "successed";
                    // 调用sdkPay绑定的监听
                    SDKCallback.nativePlatformCallback(lkOnSimpleSDKPayCallbackID, false, 2, ts, ds, ss);
                }
            }

            public void onFail(String orderid, String err) {
                Log.i("DemoActivity", String.valueOf(payWay) + "支付失败:" + err);
                if (lkOnSimpleSDKPayCallbackID != 0) {
                    int[] ts = new int[5];
                    ts[0] = PlatformCallResult.TypeString;
                    ts[1] = PlatformCallResult.TypeString;
                    double[] ds = new double[5];
                    String[] ss = new String[5];
                    ss[0] = orderid;
                    ss[1] = "faild";
                    // 调用sdkPay绑定的监听
                    SDKCallback.nativePlatformCallback(lkOnSimpleSDKPayCallbackID, false, 2, ts, ds, ss);
                }
            }
        });
    }

    public static void simpleShared(String url, String title, String desc, String picPath, int shareType, final long callbackid) {
        Log.i("DemoActivity", "wxShare picPath:" + picPath);
        Log.i("DemoActivity", "wxShare url:" + url);
        Log.i("DemoActivity", "wxShare title:" + title);
        Log.i("DemoActivity", "wxShare desc:" + desc);
        String simpleShareType;
        // Only shareType 2 selects the timeline target. Any other value, including the 0 that
        // sdkShare defaults to, selects the session target.
        if (2 == shareType) {
            simpleShareType = "type_wechat_timeline";
        } else {
            simpleShareType = "type_wechat_session";
        }
        String simpleShareWay;
        // An empty url selects image sharing and anything else a webpage. sdkShare defaults url to
        // "", so a JSON message without "url" shares an image.
        if (url.equals("")) {
            simpleShareWay = "way_wechat_large_image";
        } else {
            simpleShareWay = "way_wechat_webpage_url";
        }

        // Keys SimpleSDK.share reads; shareWay and shareType carry the two choices made above.
        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("url", url);
        paramMap.put("title", title);
        paramMap.put("desc", desc);
        paramMap.put("picPath", picPath);
        paramMap.put("shareWay", simpleShareWay);
        paramMap.put("shareType", simpleShareType);

        // Reports one string ("succeeded" or "failed", count 1, flag true) to the callbackid
        // captured here, not to a static field, so each share reports to the id it was started
        // with.
        ShareListener listener = new ShareListener() {
            @Override
            public void onSuccess(String msg) {
                Log.i("DemoActivity", "wxShare success:" + msg);
                int[] ts = new int[5];
                ts[0] = PlatformCallResult.TypeString;
                double[] ds = new double[5];
                String[] ss = new String[5];
                ss[0] = "succeeded";
                // 调用监听
                SDKCallback.nativePlatformCallback(callbackid, true, 1, ts, ds, ss);
            }

            @Override
            public void onFail(String msg) {
                Log.i("DemoActivity", "wxShare fail:" + msg);
                int[] ts = new int[5];
                ts[0] = PlatformCallResult.TypeString;
                double[] ds = new double[5];
                String[] ss = new String[5];
                ss[0] = "failed";
                // 调用监听
                SDKCallback.nativePlatformCallback(callbackid, true, 1, ts, ds, ss);
            }
        };
        SimpleSDK.share(instance, paramMap, listener);
    }


    public static void simpleSDKLogin(boolean isSwitch) {
        Map<String, Object> params = new HashMap<String, Object>();
        // switch_account is false when called from sdkLogin and true from sdkSwitchLogin; that is
        // the only difference between the two.
        params.put("switch_account", isSwitch);
        // getIP is called with no listener and its return value is dropped before login starts.
        SDKNetworkUtils.getIP(null);
        SimpleSDK.login(params, SimpleSDK.LoginType.WECHAT, new LoginListener() {
            @Override
            public void onSuccess(Map<String, String> data) {
                Log.i("DemoActivity", "wxlogin success");
                // The token itself is never logged, only whether it is present.
                Log.i("DemoActivity", "token=" + (data.get("wxtoken") != null ? "***" : "null"));
                Log.i("DemoActivity", "openid=" + data.get("wxopenid"));
                String uid = data.get("wxopenid");
                String token = data.get("wxtoken");
                // Sends three strings: "succeeded", a JSON object with type, uid and token, and
                // "". On Android, JSONObject.put with a null value removes the key, so a missing
                // openid leaves "uid" out of the JSON instead of failing.
                if (lkSimpleSDKLoginCallbackID != 0) {
                    int[] ts = new int[5];
                    ts[0] = PlatformCallResult.TypeString;
                    ts[1] = PlatformCallResult.TypeString;
                    ts[2] = PlatformCallResult.TypeString;
                    double[] ds = new double[5];
                    String[] ss = new String[5];
                    ss[0] = "succeeded";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "wechat");
                        jsonObject.put("uid", uid);
                        jsonObject.put("token", token);
                    } catch (JSONException e) {
                        //Intentionally.
                    }
                    ss[1] = jsonObject.toString();
                    ss[2] = "";
                    // 调用监听
                    SDKCallback.nativePlatformCallback(lkSimpleSDKLoginCallbackID, true, 3, ts, ds, ss);
                    // Zeroed after the first report, so any repeat callback from the SDK is not
                    // forwarded again. A second sdkLogin before this point replaces the id, so
                    // only the latest caller hears the result.
                    lkSimpleSDKLoginCallbackID = 0;
                }
            }

            @Override
            public void onFail(String msg) {
                Log.e("DemoActivity", "wxlogin fail:" + msg);
                if (lkSimpleSDKLoginCallbackID != 0) {
                    int[] ts = new int[5];
                    ts[0] = PlatformCallResult.TypeString;
                    ts[1] = PlatformCallResult.TypeString;
                    ts[2] = PlatformCallResult.TypeString;
                    double[] ds = new double[5];
                    String[] ss = new String[5];
                    // On failure the JSON slot is "", so script code must check strings[0] before
                    // parsing strings[1].
                    ss[0] = "failed";
                    ss[1] = "";
                    ss[2] = "";
                    // 调用监听
                    SDKCallback.nativePlatformCallback(lkSimpleSDKLoginCallbackID, true, 3, ts, ds, ss);
                    lkSimpleSDKLoginCallbackID = 0;
                }
            }
        });
    }

    /**
     * Returns def when v is null and v otherwise; an empty string passes through unchanged.
     */
    private static String def(String v, String def) {
        if (v == null) {
            return def;
        } else {
            return v;
        }
    }

    @Override
    public void onLuaDidEnterBackGround() {
        // Calls from the script while the activity is in the foreground are only logged; the
        // engine's background handling runs only after onPause has set isPause.
        Log.i("Game", "onLuaDidEnterBackGround");
        if (isPause)
            super.onLuaDidEnterBackGround();
    }

    public static void lkLuaDidEnterBackGround() {
        Log.i("Game", "lkLuaDidEnterBackGround");
        // Static entry for the appLuaDidEnterBackGround handler; it needs instance to be set.
        instance.onLuaDidEnterBackGround();
    }

    public static void checkPlatformCallInit() {
        // Registration is gated on SDKCallback.checkAndroidPCFsInited(), which platformCall and
        // platformSupports check before every call, so the table is filled on first use.
        if (SDKCallback.checkAndroidPCFsInited()) {
            // 实现以下平台调用
            SDKCallback.onClearAllCallbacks = new Runnable() {
                public void run() {
                    lkOnSDKLoginCallbackID = 0;
                    lkOnSetHandlerAndroidID = 0;
                    lkSimpleSDKLoginCallbackID = 0;
                    lkOnSimpleSDKPayCallbackID = 0;
                    playFinishID = 0;
                }
            };

            SDKCallback.androidPCFs.put("appLuaDidEnterBackGround", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    lkLuaDidEnterBackGround();
                    return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                }
            });
            // 返回固定的渠道配置JSON
            SDKCallback.androidPCFs.put("distConfigExtra", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // Returns a fixed JSON string at once; nothing waits for a callback.
                    return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback, "{\"distChannel\": \"seltedor\"}");
                }
            });
            SDKCallback.androidPCFs.put("getSpreader", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback, getSpreader());
                }
            });
            SDKCallback.androidPCFs.put("sdkPlayMp4", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // The id must be saved before the video starts so finishPlayMp4 has a target
                    // when playback ends.
                    playFinishID = callbackid;
                    sdkPlayMp4();
                    return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                }
            });
            SDKCallback.androidPCFs.put("sdkRemoveMp4", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    sdkRemoveMp4();
                    return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback);
                }
            });
            SDKCallback.androidPCFs.put("sdkGetName", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback, "seltedor");
                }
            });
            SDKCallback.androidPCFs.put("sdkLogin", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // The check fails only for a negative count, so a call with zero parameters
                    // still logs in.
                    if (paramNum >= 0) {
                        lkSimpleSDKLoginCallbackID = callbackid;
                        boolean switchAccount = false;
                        simpleSDKLogin(switchAccount);
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("sdkSwitchLogin", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        lkSimpleSDKLoginCallbackID = callbackid;
                        boolean switchAccount = true;
                        simpleSDKLogin(switchAccount);
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("startRecord", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        // The voice handlers pass the script's callbackid to VoiceCallback, which
                        // reports back itself, as the inline comments note.
                        VoiceCallback.startRecord(callbackid);
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("stopRecord", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        VoiceCallback.stopRecord(callbackid);
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);// 等待 callPlatformCallback 上报回调
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("startPlay", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        // strings[0] is read after only the paramNum >= 0 check, so callers must
                        // pass at least one string or the slot may be null.
                        VoiceCallback.startPlay(strings[0], callbackid);
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);// 等待 callPlatformCallback 上报回调
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("stopPlay", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        VoiceCallback.stopPlay(callbackid);
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);// 等待 callPlatformCallback 上报回调
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("deleteRecord", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        // Passes callbackid along but returns NoCallback, unlike the other voice
                        // handlers.
                        VoiceCallback.deleteRecord(strings[0], callbackid);
                        return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback);
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("download", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        VoiceCallback.download(strings[0], callbackid);
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);// 等待 callPlatformCallback 上报回调
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("upload", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        VoiceCallback.upload(strings[0], callbackid);
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);// 等待 callPlatformCallback 上报回调
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("InitVoice", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        // Gives VoiceCallback the activity, its GL surface view and the script's
                        // first string; it depends on instance being set.
                        VoiceCallback.initRecord(instance, instance.getGLSurfaceView(), strings[0]);
                        return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback);
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("callPhone", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 0) {
                        callPhone(strings[0]);
                        return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback);
                    } else {
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            // 设置本安卓SDK脚本回调..
            SDKCallback.androidPCFs.put("sdkSetHandler", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // Saves the id that appBackGroundForGround uses for the "enterbg"/"enterfg"
                    // messages; until then that id is 0.
                    lkOnSetHandlerAndroidID = callbackid;
                    return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                }
            });
            // 设置用户登录信息，目前只解析JSON，不做保存
            SDKCallback.androidPCFs.put("sdkSetUserAuth", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // Parameter i lives in types[i] plus doubles[i] or strings[i], so slot 0 must
                    // be a non-null string. Any such string yields NoCallback, because a malformed
                    // JSON or a missing "pwd" key is caught and ignored.
                    if (paramNum >= 1 && types[0] == PlatformCallResult.TypeString && strings[0] != null) {
                        String userAuthJson = strings[0];
                        try {
                            JSONObject obj = new JSONObject(userAuthJson);
                            obj.getString("pwd");
                        } catch (JSONException e) {
                            //Intentionally.
                        }
                        return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback);
                    } else {
                        Log.e("PlatformCall", "Wrong params: should be sdkSetUserAuth([string userAuthJson]).");
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            // 设置API bridge地址
            SDKCallback.androidPCFs.put("sdkSetApiPrefix", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // The result depends only on slot 0 being a non-null string.
                    if (paramNum >= 1 && types[0] == PlatformCallResult.TypeString && strings[0] != null) {
                        String apiPrefix = strings[0];
                        return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback);
                    } else {
                        Log.e("PlatformCall", "Wrong params: should be sdkSetApiPrefix([string apiPrefix]).");
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            // 内购接口，目前只校验参数
            SDKCallback.androidPCFs.put("sdkPurchase", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // Expects a string in slot 0 and doubles in slots 1 and 2; the script function
                    // in the log text arrives as callbackid, not in the arrays. The casts
                    // truncate, so 2.9 becomes 2.
                    if (paramNum >= 3
                            && types[0] == PlatformCallResult.TypeString && strings[0] != null
                            && types[1] == PlatformCallResult.TypeDouble
                            && types[2] == PlatformCallResult.TypeDouble) {
                        String productName = strings[0];
                        int productCount = (int) doubles[1];
                        int moneyByCents = (int) doubles[2];
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                    } else {
                        Log.e("PlatformCall", "Wrong params: should be sdkPurchase(LUA_FUNCTION onPurchaseResult, string productName, int count, int moneyByCents[, string extraJsonParams]).");
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            // 记录绑定账号的回调
            SDKCallback.androidPCFs.put("sdkBindAccount", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // Saves the bind-account id; no listener in this class reads it.
                    lkOnSDKBindAccountCallbackID = callbackid;
                    return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                }
            });
            // 消息推送注册，目前只校验参数
            SDKCallback.androidPCFs.put("sdkStartAppMsgPush", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    if (paramNum >= 1 && types[0] == PlatformCallResult.TypeString && strings[0] != null) {
                        String account = strings[0];
                        return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback);
                    } else {
                        Log.e("PlatformCall", "Wrong params: should be sdkStartAppMsgPush(string account).");
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            // 消息推送标签开关，目前只校验参数
            SDKCallback.androidPCFs.put("sdkEnableAppMsgPush", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // Script booleans arrive as doubles: 1.0 gives true, 0.0 gives false.
                    if (paramNum >= 2 && types[0] == PlatformCallResult.TypeString && strings[0] != null && types[1] == PlatformCallResult.TypeDouble) {
                        String tagName = strings[0];
                        boolean enabled = (doubles[1] != 0);
                        return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback);
                    } else {
                        Log.e("PlatformCall", "Wrong params: should be sdkEnableAppMsgPush(string tagName, boolean enabled).");
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
            SDKCallback.androidPCFs.put("sdkShare", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // These logs read strings[0..3], doubles[4] and types[4] before paramNum is
                    // checked, so the arrays the bridge passes must have at least five slots
                    // whatever the count.
                    Log.i("DemoActivity", "paramNum:" + paramNum);
                    Log.i("DemoActivity", "ss[0]:" + strings[0]);
                    Log.i("DemoActivity", "ss[1]:" + strings[1]);
                    Log.i("DemoActivity", "ss[2]:" + strings[2]);
                    Log.i("DemoActivity", "ss[3]:" + strings[3]);
                    Log.i("DemoActivity", "ds[4]:" + doubles[4]);
                    if (types[0] == PlatformCallResult.TypeString)
                        Log.e("DemoActivity", "ts[0] == PlatformCallResult.TypeString");
                    if (strings[0] != null)
                        Log.e("DemoActivity", "ss[0] != null");
                    if (types[4] == PlatformCallResult.TypeDouble)
                        Log.e("DemoActivity", "ts[4] == PlatformCallResult.TypeDouble");
                    // Only strings[0] is used, as JSON. Each key has its own try, so a missing key
                    // keeps its default ("" or 0) and the other keys still apply. Example:
                    // {"title":"T","platform":2} shares an image (empty url) to the timeline.
                    if (paramNum >= 1) {
                        String params = strings[0];
                        try {
                            Log.e("enter try", "dfafdf");
                            JSONObject jsonObj = new JSONObject(params);
                            String title = "";
                            String content = "";
                            String imagePath = "";
                            String urlList = "";
                            int platform = 0;
                            try {
                                title = jsonObj.getString("title");
                            } catch (JSONException e) {
                            }
                            try {
                                content = jsonObj.getString("content");
                            } catch (JSONException e) {
                            }
                            try {
                                imagePath = jsonObj.getString("imagePath");
                            } catch (JSONException e) {
                            }
                            try {
                                urlList = jsonObj.getString("url");
                            } catch (JSONException e) {
                            }
                            try {
                                platform = jsonObj.getInt("platform");
                            } catch (JSONException e) {
                            }
                            Log.i("DemoActivity", "paramNum:" + paramNum);
                            Log.i("DemoActivity", "title:" + title);
                            Log.i("DemoActivity", "content:" + content);
                            Log.i("DemoActivity", "imagePath:" + imagePath);
                            Log.i("DemoActivity", "urlList:" + urlList);
                            Log.i("DemoActivity", "platform:" + platform);

                            // If strings[0] is not valid JSON, the outer catch skips this call,
                            // yet the handler still returns HasCallback and no share result is
                            // sent.
                            simpleShared(urlList, title, content, imagePath, platform, callbackid);
                        } catch (JSONException e) {
                        }
                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                    } else {
                        Log.e("PlatformCall", "Wrong params: should be sdkShare(LUA_FUNCTION onShare, String title, String content, String imagePath, String urlList, int platform).");
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });

            SDKCallback.androidPCFs.put("getLocationXY", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // Returns the location string at once.
                    return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback, getLocation());
                }
            });

            SDKCallback.androidPCFs.put("getIpAdress", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // Returns getIp's synchronous value at once.
                    return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback, getIp());
                }
            });

            SDKCallback.androidPCFs.put("sdkPay", new SDKCallback.AndroidPlatformCall() {
                public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                    // The logs read strings[0..3] and doubles[1] before the count check, so the
                    // arrays need at least four slots.
                    Log.i("DemoActivity", "paramNum:" + paramNum);
                    Log.i("DemoActivity", "ss[0]:" + strings[0]);
                    Log.i("DemoActivity", "ss[1]:" + strings[1]);
                    Log.i("DemoActivity", "ss[2]:" + strings[2]);
                    Log.i("DemoActivity", "ss[3]:" + strings[3]);
                    Log.i("DemoActivity", "ds[2]:" + doubles[1]);
                    if (types[0] == PlatformCallResult.TypeString)
                        Log.e("DemoActivity", "ts[0] == PlatformCallResult.TypeString");
                    if (strings[0] != null)
                        Log.e("DemoActivity", "ss[0] != null");
                    if (paramNum >= 1) {
                        // Saved before paying; both pay listeners report to it, and it stays set
                        // after they do.
                        lkOnSimpleSDKPayCallbackID = callbackid;
                        String payMessJSObj = strings[0];
                        String orderId = strings[1];
                        // 支付方式：1 微信，3 XQTALIPAY，2 不处理
                        double platForm = 1.0;
                        // A zero in slot 2 keeps the default of 1. Example: 0 or 1 pays the WECHAT
                        // way, 3 pays XQTALIPAY, and 2 or any other value starts nothing but still
                        // returns HasCallback. The JSON comes from strings[0] and the order id
                        // from strings[1].
                        if (doubles[2] != 0)
                            platForm = doubles[2];
                        if (platForm == 1.0) {
                            simpleSDKPay(SimpleSDK.PayWay.WECHAT, orderId, payMessJSObj);
                        } else if (platForm == 2.0) {
                        } else if (platForm == 3.0) {
                            simpleSDKPay(SimpleSDK.PayWay.XQTALIPAY, orderId, payMessJSObj);
                        }

                        return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                    } else {
                        Log.e("PlatformCall", "Wrong params: should be sdkShare(LUA_FUNCTION onShare, String title, String content, String imagePath, String urlList, int platform).");
                        return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                    }
                }
            });
        }
    }

    public static PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
        // Static entry the engine calls: the table is filled first, then SDKCallback looks up
        // scriptFunc and runs its handler.
        checkPlatformCallInit();
        return SDKCallback.platformCall(scriptFunc, callbackid, paramNum, types, doubles, strings);
    }

    public static boolean platformSupports(String scriptFunc) {
        // Fills the table first so the answer reflects the handlers registered above.
        checkPlatformCallInit();
        return SDKCallback.platformSupports(scriptFunc);
    }

    @Override
    public Cocos2dxActivity getMainActivity() {
        // Returns the static instance, which is this activity once onCreate has run.
        return instance;
    }
}
