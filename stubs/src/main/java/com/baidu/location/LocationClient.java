/*
 * Stand-in for Baidu's location SDK client (com.baidu.location, not served by any registry).
 * It reports the position that Android's LocationManager has (the last known fix, then each new one),
 * with the city and address that Android's Geocoder gives for it; a fix without them has no city.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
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

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Unlike Baidu's client, which reports a failed fix as a BDLocation carrying an error type,
     * this stub passes null when no fix is known or permission is missing.
     */
    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, androidListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            last = null;
        }
        report(last);
    }

    public void restart() {
        stop();
        start();
    }

    public void stop() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(androidListener);
    }

    private void report(Location location) {
        BDLocation result = null;
        if (location != null) {
            String city = null;
            String address = null;
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                    address = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                city = null;
            }
            // Coordinates are passed on as Android gives them, ignoring the coordinate type set in
            // the options, whereas Baidu's client converts to it.
            result = new BDLocation(location.getLatitude(), location.getLongitude(), city, address == null ? "" : address);
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }
}
