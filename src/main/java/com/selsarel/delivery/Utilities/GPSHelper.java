package com.selsarel.delivery.Utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known position, from GPS or else from the network provider. Without the location
 * permission the constructor throws, and with no known position the getters do; the caller then
 * leaves the coordinates out.
 */

public class GPSHelper {

    private Location mLocation;

    public GPSHelper(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (mLocation == null) {
            mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }
}
