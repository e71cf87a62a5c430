/*
 * Runs as a bound Android service that, once a client calls startLocation on its binder, receives
 * AMap location fixes every five seconds in high-accuracy mode with addresses requested. Each
 * successful fix is turned into an InsLocation and handed to LocationUtil.addLocation, and failed
 * fixes are only logged. The binder methods and the listener share the mLocationClient field, so
 * the stop methods do something only after startLocation has run. stopService also ends the
 * service itself.
 */
package com.drasarex.inspection_module.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.drasarex.inspection_module.bean.InsLocation;
import com.drasarex.inspection_module.utils.LocationUtil;
import com.miriren.common.utils.XLog;

public class LocationService extends Service {

    /**
     * Stays null until the binder's startLocation runs, which is why both stop methods check it
     * before use.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh LocalBinder, but every binder works on the same outer service
        // fields.
        return new LocalBinder();
    }

    /**
     * 自定义BInder类
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }

        public void startLocation() {
            // Each call builds a new client and option and overwrites both fields, so the stop
            // methods act only on the most recent client.
            mLocationClient = new AMapLocationClient(getApplicationContext());
            mLocationClient.setLocationListener(new LocationChangeListener());
            mLocationOption = new AMapLocationClientOption();
            // 5 * 1000L gives a 5000 ms gap between location requests.
            mLocationOption.setInterval(5 * 1000L);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
            XLog.i("LocationService", "****开启定位****");
        }

        public void stopLocation() {
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                XLog.i("LocationService", "****停止定位****");
            }
        }

        public void stopService() {
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                XLog.i("LocationService", "****stopService****");
            }
            // Stops the client first, when there is one, then stops the service itself, so the
            // service ends even if location was never started.
            stopSelf();
        }
    }

    public static class LocationChangeListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Error code 0 marks a usable fix; any other code is logged with its info and nothing
            // is stored.
            if (aMapLocation.getErrorCode() == 0) {
                // Latitude and longitude become decimal strings through string concatenation, the
                // third argument is an empty string, and the timestamp is the device clock when
                // the callback runs rather than a time taken from the fix.
                InsLocation insLocation = new InsLocation(aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "", "", System.currentTimeMillis());
                LocationUtil.addLocation(insLocation);
            } else {
                XLog.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

}
