/*
 * Keeps the device's latest Baidu location fix in static fields and renews it every ten minutes.
 * init stores the Context that startLocation needs to build a LocationClient. startLocation asks
 * for a single fix, and MyLocationListener copies the result into the static fields, stops the
 * client on success and starts a 600,000 ms CountDownTimer whose onFinish calls startLocation
 * again. stopLocation nulls the client, which the pending timer sees on its next one-second tick
 * and cancels, ending the cycle. The getters return the fields at once without waiting, so they
 * hold null until the first callback has arrived.
 */
package com.seltedor.simplesdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**************
 * 定位工具类
 *
 **************/
public class LocationUtil {

    /**
     * Shared by startLocation, stopLocation and the listener's timer; null here means no location
     * cycle is running.
     */
    private static LocationClient locationClient = null;
    private static MyLocationListener mMyLocationListener;
    private static Context context = null;

    private static String province ;    //省份
    private static String city ;    //城市
    private static String district;    //区
    private static String latitude ;    //纬度
    private static String longitude ;    //经度
    private static String addrStr ;    //详细地址(反解析)

    /**
     * Must run before startLocation, because the LocationClient is built from this context.
     */
    public static void init(Context _context){
        context = _context;
    }

    /**
     * Each call stops the previous client, then creates and starts a new one with a single-shot
     * scan (span 0); repeats come only from the timer in the listener.
     */
    public static void startLocation(){
        // Drops any client from an earlier cycle, so a restart from the timer does not leave the
        // old client registered and running.
        stopLocation();
        // 定位服务的客户端。宿主程序在客户端声明此类，并调用，目前只支持在主线程中启动
        LocationClientOption option = new LocationClientOption();    // 配置定位SDK的参数
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        mOption.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        mOption.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        mOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mOption.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
        mOption.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
        mOption.setLocationNotify(false);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        mOption.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        mOption.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        mOption.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        mOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集

        locationClient = new LocationClient(context);
        locationClient.setLocOption(mOption);
        mMyLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(mMyLocationListener);
        locationClient.start();
        Log.i("LocationUtil", "定位开始...");
    }

    /**
     * 停止定位
     */
    public static void stopLocation() {
        // Both fields are set together in startLocation and cleared together here, so a second
        // call in a row does nothing.
        if(locationClient != null && mMyLocationListener != null) {
            // 终止MyLocationListener接收更新位置信息
            locationClient.unRegisterLocationListener(mMyLocationListener);
            locationClient.stop();
            mMyLocationListener = null;
            // 终止LocationClient类
            locationClient = null;
        }
    }

    public static String  getLocalProvince(){
        return province;
    }

    public static String getLocalCity(){
        return city;
    }

    public static String getDistrict(){
        return district;
    }

    /**
     * After a failed fix both parts are reset to "", so this then returns "".
     */
    public static String getLocation(){
        return province + city;
    }

    public static String getLatitude(){
        return latitude;
    }

    public static String getLongitude(){
        return longitude;
    }

    /**
     * For example, longitude "116.4" and latitude "39.9" give "116.4,39.9".
     */
    public static String getLongitudeLatitude(){
        return longitude + "," + latitude;
    }

    public static String getAddrStr(){
        return  addrStr;
    }
    /**
     * 定位监听继承自BDLocationListener
     */
    public static class MyLocationListener implements BDLocationListener {

        public void onReceiveLocation(BDLocation bdLocation){
            Log.i("LocationUtil", "onReceiveLocation");
            province = bdLocation.getProvince();
            city = bdLocation.getCity();
            district = bdLocation.getDistrict();
            // Concatenating with "" turns the double into its decimal string form.
            latitude = ""+bdLocation.getLatitude();
            longitude = ""+bdLocation.getLongitude();
            addrStr = ""+bdLocation.getAddrStr();
            // A null province is taken as a failed fix, whatever the coordinates hold.
            if(province != null){
                Log.i("LocationUtil", "定位成功：province="+province+",city="+city
                        +",latitude="+latitude+",longitude="+longitude);
                Log.i("LocationUtil", "loc="+bdLocation.getAddrStr());
                // 注销监听并停止定位
                locationClient.unRegisterLocationListener(mMyLocationListener);
                // The client is stopped but not set to null, so the timer below still sees it and
                // onFinish starts a fresh cycle.
                locationClient.stop();

            }else{
                province = "";
                city = "";
                latitude = "" ;
                longitude = "" ;
                Log.i("LocationUtil", "定位失败：province="+province+",city="+city
                        +",latitude="+latitude+",longitude="+longitude);
            }
            // 10分钟后重新定位，定位停止后取消
            new CountDownTimer(10*60*1000,1000){
                @Override
                public void onFinish() {
                    // Each callback starts its own timer; after 600,000 ms it restarts location
                    // only if stopLocation has not cleared the client meanwhile.
                    if(locationClient != null){
                        startLocation();
                    }
                }

                @Override
                public void onTick(long arg0) {
                    // Checked on every 1000 ms tick, so stopLocation ends the cycle within about a
                    // second rather than after the full ten minutes.
                    if(locationClient == null)
                        this.cancel();
                }
            }.start();
        }

    }


}
