/*
 * Delivers device locations to a LocationCallBack after asking for the location permission group.
 * Both entry points go through requestPermission and then requestLocation, which picks the GPS
 * provider if it is enabled, else the network provider. A one-shot request removes its listener
 * after the first update. A continuous one is kept in the static manager and listener fields so
 * unregister can stop it, and only one continuous listener is held at a time.
 */
package com.pi.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.List;

/**
 * 定位工具
 */
public final class LocationUtils {

    /**
     * onFail receives a readable reason: permission denied, no LocationManager, no enabled
     * provider, or a null location.
     */
    public interface LocationCallBack {
        void onSuccess(Location location);

        void onFail(String error);
    }

    /**
     * 需要GPS开启，及权限
     */
    public static void getCurrentLocation(LocationCallBack callBack) {
        // Zero interval and distance impose no throttling; the listener removes itself after the
        // first update, so a single callback results.
        requestPermission(callBack, true, 0L, 0F);
    }

    /**
     * 需要GPS开启，及权限
     */
    public static void register(LocationCallBack callBack, long minTime, float minDistance) {
        requestPermission(callBack, false, minTime, minDistance);
    }

    /**
     * Only the latest continuous registration is kept here; a second register() removes the
     * earlier listener before it takes its place.
     */
    private static LocationManager sLocationManager;
    private static LocationListener sLocationListener;

    /**
     * Does nothing before the first register(); one-shot listeners from getCurrentLocation are not
     * stored and cannot be removed here.
     */
    public static void unregister() {
        if (sLocationManager != null && sLocationListener != null) {
            sLocationManager.removeUpdates(sLocationListener);
        }
    }

    private static void requestPermission(final LocationCallBack callBack, final boolean onlyOnce, final long minTime, final float minDistance) {
        PermissionUtils.permission("LOCATION")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        requestLocation(callBack, onlyOnce, minTime, minDistance);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // A null callback is tolerated here, while requestLocation returns early
                        // on one without requesting updates.
                        if (callBack != null) callBack.onFail("定位权限被拒绝");
                    }
                })
                .request();
    }

    private static void requestLocation(final LocationCallBack callBack, final boolean onlyOnce, final long minTime, final float minDistance) {
        if (callBack == null) return;

        final LocationManager locationManager = (LocationManager) AppUtil
                .getApp().getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            callBack.onFail("LocationManager == null");
            return;
        }

        // Only enabled providers are listed; GPS is preferred over network when both are on.
        List<String> providers = locationManager.getProviders(true);
        String provider;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            callBack.onFail("无可用的定位方式，请打开GPS");
            return;
        }
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) callBack.onSuccess(location);
                else callBack.onFail("location == null");
                // Runs after the callback, so a null location also ends a one-shot request.
                if (onlyOnce) locationManager.removeUpdates(this);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        if (!onlyOnce) {
            unregister();
            sLocationManager = locationManager;
            sLocationListener = locationListener;
        }
        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
    }

}
