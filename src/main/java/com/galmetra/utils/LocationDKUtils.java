/*
 * Reports one cached device location to Umeng without asking for fresh updates: it checks
 * permission, gets the LocationManager, then takes the first cached fix found among the enabled
 * providers.
 */
package com.galmetra.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;

public class LocationDKUtils {

    /**
     * With a location permission granted, hands the last known location to Umeng statistics.
     */
    public static void requestLocation(Context context) {
        // Either fine or coarse permission is enough; the method returns only when both are
        // denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // getLastKnownLocation can throw SecurityException; it is swallowed, so the call simply
        // reports nothing.
        try {
            // getProviders(true) lists only enabled providers; the first with a non-null cached
            // fix wins, and if none has one nothing is reported.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    MobclickAgent.setLocation(location.getLatitude(), location.getLongitude());
                    return;
                }
            }
        } catch (SecurityException ignored) {
        }
    }
}
