/*
 * Stand-in for Baidu's location SDK (device and server): its worker. It reads the device's last
 * known Android location and that place's address from Android's Geocoder, and reports them to
 * the client on the main thread; the given thread r runs it (through access$3200).
 */
package com.baidu.location.c;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.List;
import java.util.Locale;

public class q {
    private static final String TAG = "baidu_location";
    /** The device's geocoder, one for the app. */
    private static Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** One request: the worker (h) and the client that asked (g). */
    static class a {
        final q h;
        final LocationClient g;

        a(q h, LocationClient g) {
            this.h = h;
            this.g = g;
        }
    }

    public static void request(LocationClient client) {
        new r(new a(new q(), client)).start();
    }

    static void access$3200(q worker, LocationClient client) {
        worker.locate(client);
    }

    private void locate(final LocationClient client) {
        final BDLocation location = readFix(client.getContext());
        mainHandler.post(new Runnable() {
            public void run() {
                client.deliver(location);
            }
        });
    }

    private BDLocation readFix(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (fix == null || l.getTime() > fix.getTime())) {
                    fix = l;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission");
        }
        if (fix == null) {
            return new BDLocation();
        }
        String province = null, city = null, district = null, addrStr = null;
        try {
            if (geocoder == null) {
                geocoder = new Geocoder(context, Locale.CHINA);
            }
            List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                province = address.getAdminArea();
                city = address.getLocality();
                district = address.getSubLocality();
                addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            }
        } catch (Exception e) {
            Log.w(TAG, "no address: " + e);
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), province, city, district, addrStr);
    }
}
