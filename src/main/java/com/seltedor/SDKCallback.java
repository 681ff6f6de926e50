/*
 * Routes the script's platform calls by name through the static table androidPCFs, and sends
 * answers back through the native nativePlatformCallback. checkAndroidPCFsInited must run before
 * platformCall: until it does, every call fails and platformSupports is false. The battery and
 * network registrations only store the script's callback id in a static field.
 * notifyDataConnectionChanged later answers on the stored network id, and clearAllCallbacks resets
 * both ids to 0. The main activity comes from the PackageInfoProvider set by setPkgInfoProvider.
 * Without a provider, the orientation and network reports do nothing.
 */
package com.seltedor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The bridge between the script and Java: the script's platform calls are dispatched by name to
 * the registered AndroidPlatformCall, and answers go back through nativePlatformCallback.
 */
public class SDKCallback {
    private static final String TAG = "SDKCallback";
    private static final String CHANNEL_META_KEY = "CHANNEL";

    public interface AndroidPlatformCall {
        public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings);
    }

    public interface PackageInfoProvider {
        public Cocos2dxActivity getMainActivity();
    }

    /**
     * Null until checkAndroidPCFsInited. The caller adds its own entries after that call returns
     * true, and a later put under the same name replaces an entry.
     */
    public static HashMap<String, AndroidPlatformCall> androidPCFs = null;
    /**
     * Extra cleanup for clearAllCallbacks, run after the two stored ids are reset.
     */
    public static Runnable onClearAllCallbacks = null;
    /**
     * Callback ids stored by onBatteryChanged and onDataConnectionChanged. 0 after
     * clearAllCallbacks, and before any registration.
     */
    public static long lkOnBatteryChangedID = 0;
    public static long lkOnDataConnectionChangedID = 0;

    private static PackageInfoProvider pkgInfoProvider = null;

    public static void setPkgInfoProvider(PackageInfoProvider provider) {
        pkgInfoProvider = provider;
    }

    private static Cocos2dxActivity getMainActivity() {
        return pkgInfoProvider == null ? null : pkgInfoProvider.getMainActivity();
    }

    /**
     * Creates the call table once and registers the calls of this class; true only that first
     * time, so the caller registers its own calls exactly once.
     */
    public static boolean checkAndroidPCFsInited() {
        // Already created: returns false, so a second caller does not register its calls again.
        if (androidPCFs != null) {
            return false;
        }
        androidPCFs = new HashMap<String, AndroidPlatformCall>();
        androidPCFs.put("onBatteryChanged", new AndroidPlatformCall() {
            public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                // Only the id is kept. It is answered later, each time there is something to
                // report, so the call returns HasCallback without answering now.
                lkOnBatteryChangedID = callbackid;
                return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
            }
        });
        androidPCFs.put("onDataConnectionChanged", new AndroidPlatformCall() {
            public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                lkOnDataConnectionChangedID = callbackid;
                return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
            }
        });
        androidPCFs.put("clearAllCallbacks", new AndroidPlatformCall() {
            public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                lkOnBatteryChangedID = 0;
                lkOnDataConnectionChangedID = 0;
                if (onClearAllCallbacks != null) {
                    onClearAllCallbacks.run();
                }
                return new PlatformCallResult(PlatformCallResult.CallTypeNoCallback);
            }
        });
        androidPCFs.put("getUserPicture", new AndroidPlatformCall() {
            public PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
                // Needs a string in slot 0. A number, a null or no argument fails the call, and no
                // callback is scheduled.
                if (paramNum >= 1 && types[0] == PlatformCallResult.TypeString && strings[0] != null) {
                    // The callback id goes along, so the answer reaches the script's onResult
                    // function. The activity is null when no provider is set.
                    new UserPicture(getMainActivity()).getUserPicture(strings[0], callbackid);
                    return new PlatformCallResult(PlatformCallResult.CallTypeHasCallback);
                } else {
                    Log.e("PlatformCall", "Wrong params: should be getUserPicture(LUA_FUNCTION onResult, string path).");
                    return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
                }
            }
        });
        return true;
    }

    public static PlatformCallResult platformCall(String scriptFunc, long callbackid, int paramNum, int[] types, double[] doubles, String[] strings) {
        // Unknown names and a table that was never created both end here as CallTypeFailed,
        // without throwing.
        AndroidPlatformCall call = androidPCFs == null ? null : androidPCFs.get(scriptFunc);
        if (call == null) {
            Log.e(TAG, "platformCall: not supported " + scriptFunc);
            return new PlatformCallResult(PlatformCallResult.CallTypeFailed);
        }
        return call.platformCall(scriptFunc, callbackid, paramNum, types, doubles, strings);
    }

    public static boolean platformSupports(String scriptFunc) {
        return androidPCFs != null && androidPCFs.containsKey(scriptFunc);
    }

    /**
     * The channel from the manifest's meta-data; throws when the meta-data can't be read.
     */
    public static String getChannelFromMeta(Activity activity) throws PackageManager.NameNotFoundException {
        // GET_META_DATA is needed, or metaData is not filled in. The value read is the string
        // under the key CHANNEL.
        ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData.getString(CHANNEL_META_KEY);
    }

    public static void reportOrientation() {
        Cocos2dxActivity activity = getMainActivity();
        if (activity != null) {
            // Sent only when a provider gives an activity. Otherwise nothing is reported.
            nativeReportOrientation(activity.getResources().getConfiguration().orientation);
        }
    }

    /**
     * Reports the active network to the script: its type (-1 for none) and its name ("" for none).
     */
    public static void notifyDataConnectionChanged() {
        Cocos2dxActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int[] types = new int[5];
        double[] ds = new double[5];
        String[] ss = new String[5];
        // Two answer slots: slot 0 is the network type as a double, slot 1 its name. For example,
        // a connected Wi-Fi network gives 1.0 (ConnectivityManager.TYPE_WIFI) and "WIFI".
        types[0] = PlatformCallResult.TypeDouble;
        types[1] = PlatformCallResult.TypeString;
        if (info != null && info.isConnected()) {
            ds[0] = info.getType();
            ss[1] = info.getTypeName();
        } else {
            ds[0] = -1;
            ss[1] = "";
        }
        // removeAfterCall is false, so the script's callback stays registered for later changes.
        // The answer goes to whatever id is stored, which is 0 when none is registered.
        nativePlatformCallback(lkOnDataConnectionChangedID, false, 2, types, ds, ss);
    }

    /** The engine's entry point for answers to the script. */
    public static native void nativePlatformCallback(long callbackid, boolean removeAfterCall, int paramNum, int[] types, double[] doubles, String[] strings);

    /** Tells the engine the screen orientation (a Configuration.ORIENTATION_* value). */
    private static native void nativeReportOrientation(int orientation);
}
