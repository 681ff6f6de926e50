/*
 * Stand-in for Baidu's location SDK (device and server): start() has the worker thread
 * com.baidu.location.c.r read the device's fix, and the listeners hear it on the main thread.
 */
package com.baidu.location;

import android.content.Context;

import com.baidu.location.c.q;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * This stub ignores the option. The Baidu SDK applies it to how fixes are made.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        q.request(this);
    }

    public void stop() {
        started = false;
    }

    /** Called by the worker on the main thread with the fix. */
    public void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
