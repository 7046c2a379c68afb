package com.selsarel.delivery.Services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.BatteryStatus;
import com.selsarel.delivery.Models.LocationModel;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Constants;
import com.selsarel.delivery.Utilities.MyApplication;
import com.selsarel.delivery.Utilities.MyLog;
import com.selsarel.delivery.Utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Started-only service that listens to the GPS provider while it runs and keeps the newest
 * position in mCurrentLocation for the delivery screens. With location logging on, every position
 * is also stored in the location table as Pending and posted with the battery status to Locus;
 * a row is marked Sent on success and stays Pending on failure.
 */
public class LocusLocationService extends Service implements LocationListener {
    public static final String TAG = "LocusLocationService";
    /**
     * Least time in milliseconds between two updates asked from the provider.
     */
    private static final long LOCATION_INTERVAL = 10000;
    /**
     * Least distance in meters between two updates. 0 keeps a waiting driver reported too.
     */
    private static final float LOCATION_DISTANCE = 0;

    /**
     * The newest position, or null until the first one arrives.
     */
    public static Location mCurrentLocation;

    private LocationManager mLocationManager;
    private DbHandler db;

    @Override
    public void onCreate() {
        super.onCreate();
        db = new DbHandler(getApplicationContext());
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asking again with the same listener replaces the earlier request, so repeated starts
        // keep one registration. Updates come on this (main) thread.
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, this);
        } catch (SecurityException e) {
            // Without the location permission no updates come, and the app goes on.
            MyLog.e(TAG, e);
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        if (AppPreferences.getInstance(getApplicationContext()).isLocationEnabled()) {
            saveLocation(location);
        }
    }

    /**
     * The row's location_time is the fix time in epoch millis, fixed width, so the rows sort by
     * time and the row can be found again when the post answers.
     */
    private void saveLocation(Location location) {
        String locationTime = String.valueOf(location.getTime());
        ContentValues values = new ContentValues();
        values.put("latitude", String.valueOf(location.getLatitude()));
        values.put("longitude", String.valueOf(location.getLongitude()));
        values.put("location_time", locationTime);
        values.put("accuracy", String.valueOf(location.getAccuracy()));
        values.put("location_state", "Pending");
        db.Open();
        db.insertIntoTable("location", values);
        db.close();

        if (Utility.isNetworkConnected(getApplicationContext())) {
            sendLocation(location, locationTime);
        }
    }

    /**
     * Body: {"location": LocationModel, "batteryStatus": BatteryStatus}. Timestamps are epoch
     * seconds, since the models hold them as Integer.
     */
    private void sendLocation(Location location, final String locationTime) {
        Gson gson = new Gson();
        int timestamp = (int) (location.getTime() / 1000);

        LocationModel locationModel = new LocationModel();
        locationModel.timestamp = timestamp;
        locationModel.lat = location.getLatitude();
        locationModel.lng = location.getLongitude();
        locationModel.accuracy = Math.round(location.getAccuracy());

        final String requestJson;
        try {
            JSONObject locationJson = new JSONObject();
            locationJson.put(Constants.LocusVariables.LOCATION, new JSONObject(gson.toJson(locationModel)));
            locationJson.put(Constants.LocusVariables.BATTERY_STATUS, new JSONObject(gson.toJson(getBatteryStatus(timestamp))));
            requestJson = locationJson.toString();
        } catch (Exception e) {
            MyLog.e(TAG, e);
            return;
        }

        String locusLocationUrl = AppPreferences.getInstance(getApplicationContext()).getLocusUrl() + "/user/" + AppPreferences.getInstance(getApplicationContext()).getLocusUserId() + "/location";
        StringRequest locationRequest = new StringRequest(Request.Method.POST, locusLocationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "Locus Location Response" + response);
                db.updateLocationState(locationTime, "Sent");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The row stays Pending.
                MyLog.e(TAG, error);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestJson.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestJson, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // HTTP Basic auth from the Locus user id and key, as for the order statuses.
                String credentials = AppPreferences.getInstance(getApplicationContext()).getLocusUserId() + ":" + AppPreferences.getInstance(getApplicationContext()).getLocusKey();
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("authorization", auth);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MyApplication.getInstance().addToRequestQueue(locationRequest);
    }

    /**
     * Charge as a fraction of full (0 to 1) and CHARGING or DISCHARGING, from the sticky battery
     * broadcast. The device gives no expected life, so it stays 0; with no broadcast only the
     * timestamp is set.
     */
    private BatteryStatus getBatteryStatus(int timestamp) {
        BatteryStatus batteryStatus = new BatteryStatus();
        batteryStatus.timestamp = timestamp;
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                batteryStatus.charge = level / (double) scale;
            }
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            batteryStatus.chargingStatus = charging ? "CHARGING" : "DISCHARGING";
        }
        return batteryStatus;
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

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
