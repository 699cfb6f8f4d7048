/*
 * Wraps the Baidu location client to get repeated position fixes with address and city. The
 * constructor registers the inner listener and sets the client options. startLocation clears the
 * last result and starts the client, or restarts it if it is already running. Each fix reaches
 * onReceiveLocation, which trims the city and address at the character 市. It then stores the
 * result in info and in the static UtilsVar fields, and notifies the SolvivoLocationListener.
 * stopLocation halts updates; isLocServiceEnable separately checks the platform providers.
 */
package com.pelmetro.chinaindex.questionnaire.manager;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Observable;

public class SolvivoLocationManager extends Observable {
    private static final int LOCATION_ERROR = 2;
    private static final int LOCATION_SUCCESS = 1;
    private LocationInfo info;
    private LocationClient mLocClient = null;
    public mBDLocationListener mLocationListener;
    private SolvivoLocationListener mSolvivoLocationListener;


    public SolvivoLocationManager(Context poiContext) {
        mLocClient = new LocationClient(poiContext); //声明LocationClient类
        mLocationListener = new mBDLocationListener();
        mLocClient.registerLocationListener(mLocationListener);// 注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        option.setCoorType("gcj02"); //返回的定位结果使用gcj02坐标系
        // A 5000 ms span makes the SDK report again every five seconds until stopLocation, so the
        // listener callbacks fire repeatedly, not once.
        option.setScanSpan(5000); //设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true); //返回的定位结果包含地址信息
        option.setIsNeedLocationDescribe(true); //返回的定位结果包含位置语义化描述
        option.setNeedDeviceDirect(false); //返回的定位结果不包含手机机头的方向
        option.setLocationNotify(false);//设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位SDK的进程
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setIsNeedAltitude(false);//设置定位时是否需要海拔信息
        mLocClient.setLocOption(option);
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // getInfo returns null from here until the next successful fix arrives.
        info = null;
        if (mLocClient != null) {
            if (!mLocClient.isStarted()) {
                mLocClient.start();
            } else {
                // If the client is already running, restart asks for a fresh fix instead of
                // calling start twice.
                mLocClient.restart();
            }
        }
    }

    /**
     * 判断GPS或网络定位是否打开
     *
     * @param context
     * @return
     */
    public boolean isLocServiceEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider alone counts as enabled; only both off gives false.
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // stop is skipped when the client never started.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    public void setSolvivoLocationListener(SolvivoLocationListener solvivoLocationListener) {
        mSolvivoLocationListener = solvivoLocationListener;
    }

    public interface SolvivoLocationListener {
        void locationSuccess(LocationInfo info);

        void locationError();
    }

    /*****
     *
     * 定位结果回调
     *
     */
    public class mBDLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果

            if (location != null) {
                String city = location.getCity();
                String address = location.getAddrStr();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // A fix without a city is reported as an error, and info stays as it was, null
                // after startLocation.
                if (city == null) {
                    if (mSolvivoLocationListener != null) mSolvivoLocationListener.locationError();
                    return;
                }
                // Keeps the text before the first 市, so a city name ending in that suffix loses
                // it; a name without it is kept whole.
                int cityFirstIndex = city.indexOf("市");
                if (cityFirstIndex != -1) {
                    city = city.substring(0, cityFirstIndex);
                }

                // Keeps the text after the first 市; for an address shaped like province, city 市,
                // then street, only the street part remains.
                int addressFirstIndex = address.indexOf("市");
                if (addressFirstIndex != -1) {
                    address = address.substring(addressFirstIndex + 1, address.length());
                }

                info = new LocationInfo(latitude, longitude, city, address);

                // Other code reads these globals; LOCATION_X holds longitude and LOCATION_Y
                // latitude, both as decimal strings.
                UtilsVar.locationInfo = info;
                UtilsVar.LOCATION_X = String.valueOf(UtilsVar.locationInfo.getLongitude());
                UtilsVar.LOCATION_Y = String.valueOf(UtilsVar.locationInfo.getLatitude());
                UtilsVar.LOCATION_CITY = String.valueOf(UtilsVar.locationInfo.getCity());
                UtilsVar.LOCATION_ADDRESS = String.valueOf(UtilsVar.locationInfo.getLocationDesc());
                if (mSolvivoLocationListener != null) mSolvivoLocationListener.locationSuccess(info);
            } else {
                if (mSolvivoLocationListener != null) mSolvivoLocationListener.locationError();
            }
        }

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);
        }
    }

    /**
     * Returns the latest successful fix, or null before the first one or after startLocation
     * resets it.
     */
    public LocationInfo getInfo() {
        return info;
    }
}
