/*
 * Delivers one Location, or null, to a LocationResult. getLocation registers one listener with
 * each enabled provider and posts a timeout. Whichever comes first, the first update, the timeout
 * or an early failure, reaches finish and is passed on, and finish then unregisters the listener
 * and the timeout. Updates and the timeout both run on the main looper, so finish never runs twice
 * at the same time.
 */
package de.solrodor.solrodor.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets one position fix from GPS or the network. The first update wins; without one within
 * TIMEOUT_MS the newest last known position is taken. Without an enabled provider, or without any
 * position, the result is null.
 */
public class MyLocation {

    private static final long TIMEOUT_MS = 20000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    private LocationResult mLocationResult;
    /**
     * Set by the first finish and never cleared, so one instance reports one result only.
     */
    private boolean mDone;

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(location);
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

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            finish(lastKnownLocation());
        }
    };

    @SuppressLint("MissingPermission")
    public boolean getLocation(Context context, LocationResult result) {
        // Both fields are set before any call to finish, which needs them to remove updates and to
        // report.
        mLocationResult = result;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            finish(null);
            // By this point the result has already been given null; false tells the caller that no
            // fix will follow.
            return false;
        }
        try {
            if (gpsEnabled) {
                // A minimum time and distance of zero ask for an update as soon as the provider
                // has one.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener, Looper.getMainLooper());
            }
            if (networkEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            H.error("MyLocation: " + e);
            finish(null);
            return false;
        }
        // Posted only after the requests succeeded; finish removes it if an update comes first.
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
        return true;
    }

    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                // Keeps the newer fix by time, e.g. a network fix from one minute ago beats a GPS
                // fix from an hour ago; with no fix from either provider the result is null.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            H.error("MyLocation: " + e);
        }
        return best;
    }

    private void finish(Location location) {
        if (mDone) {
            return;
        }
        mDone = true;
        // Both are unhooked before the callback, so no late update or timeout can follow it.
        mHandler.removeCallbacks(mTimeout);
        mLocationManager.removeUpdates(mListener);
        mLocationResult.gotLocation(location);
    }
}
