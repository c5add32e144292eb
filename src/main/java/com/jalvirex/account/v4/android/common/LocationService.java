package com.jalvirex.account.v4.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * The device's position from {@link LocationManager} (the last known fix, else the next one of the
 * GPS or network provider), with province and city from {@link Geocoder}. The listener gets null
 * when no provider is on.
 */
public class LocationService {

    public interface LocationListener {
        void onReceiveLocation(Location location);
    }

    public static class Gps {
        private final double wgLon;
        private final double wgLat;

        Gps(double wgLon, double wgLat) {
            this.wgLon = wgLon;
            this.wgLat = wgLat;
        }

        public double getWgLon() {
            return wgLon;
        }

        public double getWgLat() {
            return wgLat;
        }
    }

    public static class Location {
        private final String province;
        private final String city;
        private final Gps gps;

        Location(String province, String city, Gps gps) {
            this.province = province;
            this.city = city;
            this.gps = gps;
        }

        public String getCode() {
            return "0";
        }

        public String getMessage() {
            return "定位成功";
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public Gps getGps() {
            return gps;
        }
    }

    private static LocationService sInstance;
    private final Context mContext;
    private final LocationManager mManager;
    private LocationListener mListener;

    private final android.location.LocationListener mSystemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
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

    private LocationService(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationService(context);
        }
        return sInstance;
    }

    public void setLocationListener(LocationListener listener) {
        mListener = listener;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        boolean enabled = false;
        for (String provider : providers) {
            if (!mManager.isProviderEnabled(provider)) continue;
            enabled = true;
            android.location.Location last = mManager.getLastKnownLocation(provider);
            if (last != null) {
                report(last);
                return;
            }
        }
        if (!enabled) {
            if (mListener != null) mListener.onReceiveLocation(null);
            return;
        }
        for (String provider : providers) {
            if (mManager.isProviderEnabled(provider)) {
                mManager.requestLocationUpdates(provider, 0, 0, mSystemListener, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        mManager.removeUpdates(mSystemListener);
    }

    private void report(android.location.Location fix) {
        String province = "";
        String city = "";
        try {
            List<Address> list = new Geocoder(mContext, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                province = list.get(0).getAdminArea();
                city = list.get(0).getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.onReceiveLocation(new Location(province, city, new Gps(fix.getLongitude(), fix.getLatitude())));
        }
    }
}
