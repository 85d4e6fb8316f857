/*
 * Wraps the AMap location client to get a single high-accuracy fix and report it to a
 * LocationCallback. getInstance lazily holds one shared helper, while each startLocation call
 * replaces the callback, listener, client and options that its fields keep. The listener reads the
 * callback field when a result arrives, not when it was created.
 */
package com.alrevo.run.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper {
    public AMapLocationClient locationClient;
    public AMapLocationClientOption clientOption;
    public AMapLocationListener locationListener;
    /**
     * Created on the first getInstance call; the public constructor still lets other instances
     * exist apart from it.
     */
    private static LocationHelper instance;
    private LocationCallback callback;
    private boolean enabled = true;

    public LocationHelper() {
        locationClient = null;
        clientOption = null;
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }

        return instance;
    }

    /**
     * Replaces the stored callback and stops and destroys any earlier client, so results go to this
     * newest callback.
     */
    public void startLocation(Context context, LocationCallback callback) {
        this.callback = callback;
        //异步获取定位结果
        locationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Error code 0 is treated as success; any other code or a null location counts as
                // failure.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息

                    if (LocationHelper.this.callback != null) {
                        String city = amapLocation.getCity();
                        LocationHelper.this.callback.onResult(city, amapLocation, true);
                    }

                } else {
                    //定位失败时回调失败信息
                    if (LocationHelper.this.callback != null) {
                        // On failure the city argument carries a fixed message string, the
                        // location is null and success is false.
                        LocationHelper.this.callback.onResult("定位失败", null, false);
                    }
                }
            }
        };

        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        //初始化定位
        locationClient = new AMapLocationClient(context);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);

        //初始化AMapLocationClientOption对象
        clientOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息
        clientOption.setNeedAddress(true);
        // 设置是否只定位一次
        clientOption.setOnceLocation(true);
        // 设置是否强制刷新WIFI
        clientOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        clientOption.setMockEnable(true);
        // 设置定位间隔,单位毫秒
        clientOption.setInterval(1800000L); // 设置为30分钟刷新一次
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(clientOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * city holds the located city on success, or the failure message when success is false.
     */
    public interface LocationCallback {
        void onResult(String city, AMapLocation amapLocation, boolean success);
    }
}
