/*
 * Stand-in for Baidu's location SDK (device and server): hears each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
