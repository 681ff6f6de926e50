/*
 * Listens for battery and connectivity broadcasts and forwards each change to native code on the
 * Cocos2d-x GL thread. register puts both actions in one filter on an Activity. onReceive turns a
 * battery intent into a percentage and a charging flag. Each change is queued through queueEvent
 * so that the native callback runs on the renderer's thread. The callback ids in SDKCallback act
 * as switches: while an id is zero, the queued task does nothing.
 */
package com.seltedor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PhoneStateUtils extends BroadcastReceiver {
    
    /**
     * queueEvent runs the Runnable later on the GLSurfaceView render thread, so the callback id is
     * checked there, at run time, not at the moment the broadcast arrives.
     */
    public static void onBatteryChanged(final int level, final boolean bIsCharging) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(SDKCallback.lkOnBatteryChangedID != 0) {
                        // types[i] gives the type of slot i, and the value sits in ds[i]. Only the
                        // first two of the five slots are filled and 2 is passed as the count;
                        // charging is encoded as 1.0 or 0.0.
                        int[] types = new int[5];
                        double[] ds = new double[5];
                        String[] ss = new String[5];
                        
                        types[0] = PlatformCallResult.TypeDouble;
                        ds[0] = level;
                        types[1] = PlatformCallResult.TypeDouble;
                        ds[1] = bIsCharging ? 1 : 0;
                        
                        SDKCallback.nativePlatformCallback(SDKCallback.lkOnBatteryChangedID, false, 2, 
                                                           types, ds, ss);
                    }
                }
            });
        
    }
    public static void onDataConnectionChanged() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(SDKCallback.lkOnDataConnectionChangedID != 0) {
                        SDKCallback.notifyDataConnectionChanged();
                    }
                }
            });
        
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		// Integer arithmetic turns the raw level into a percentage, e.g. level 45 on scale 50
		// gives 4500 / 50 = 90.
		int percent = level * 100 / scale;
		// Only BATTERY_STATUS_CHARGING counts. FULL, DISCHARGING, or a missing status extra (which
		// falls back to UNKNOWN) all give false.
		boolean bIsCharging = BatteryManager.BATTERY_STATUS_CHARGING == intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                
                onBatteryChanged(percent, bIsCharging);
                
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            onDataConnectionChanged();
        }
    }
    
    
    public void register(Activity act) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Battery changes are a sticky broadcast, so registering delivers the current battery
        // state at once.
        act.registerReceiver(this, filter);
    }
    /**
     * This must be given the same receiver that register added, or the platform throws
     * IllegalArgumentException.
     */
    public void unregister(Activity act) {
        act.unregisterReceiver(this);
    }
    
}
