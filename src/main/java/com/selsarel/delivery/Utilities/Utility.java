package com.selsarel.delivery.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Static helpers shared by the screens and services.
 */

public class Utility {

    private static final String TAG = "Utility";

    /**
     * Same value as OrderListActivity.REQUEST_CHECK_SETTINGS, whose onActivityResult asks again
     * when the settings screen comes back cancelled. That constant is protected, so it cannot be
     * read from this package.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * True when the GPS location provider is switched on.
     */
    public static boolean isGPSEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Places a call to the given number. The CALL_PHONE permission is asked for on the login
     * screen.
     */
    public static void callHelpline(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        context.startActivity(callIntent);
    }

    /**
     * Current local time as ISO-8601 "yyyy-MM-dd'T'HH:mm:ss", for example 2019-03-07T14:05:09.
     * Callers cut the date at 0-10 and the time at 11-19.
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Local calendar date of the given epoch millis as "yyyy-MM-dd".
     */
    public static String getDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * True when both dates from getDate are the same calendar day.
     */
    public static boolean checkDate(String date, String currentDate) {
        return date.equals(currentDate);
    }

    /**
     * Time left from now until hours:minutes today, as "h:m" (for example "2:30"), or "0:0" once
     * that time has passed. The two parts come from a cut-off float split at ".", so the minutes
     * are its decimal digits: "3" (from 14.3) is 30 minutes and "05" (from 14.05) is 5.
     */
    public static String timeLeft(String hours, String minutes) {
        int cutOffHour = Integer.parseInt(hours);
        int cutOffMinute = Math.round(Float.parseFloat("0." + minutes) * 100);

        Calendar cutOff = Calendar.getInstance();
        cutOff.set(Calendar.HOUR_OF_DAY, cutOffHour);
        cutOff.set(Calendar.MINUTE, cutOffMinute);
        cutOff.set(Calendar.SECOND, 0);
        cutOff.set(Calendar.MILLISECOND, 0);

        long left = cutOff.getTimeInMillis() - System.currentTimeMillis();
        if (left <= 0) {
            return "0:0";
        }
        long minutesLeft = left / (1000 * 60);
        return (minutesLeft / 60) + ":" + (minutesLeft % 60);
    }

    /**
     * Counts down to the cut-off time in the TextView as "HH:mm:ss", once a second, the same way
     * the order list cards do, and shows "00:00:00" when it runs out.
     */
    public static void startTimer(Float cutOffTime, final TextView textView, ImageView imageView) {
        StringTokenizer stringTokenizer = new StringTokenizer(String.valueOf(cutOffTime), ".");
        String timeFinal = timeLeft(stringTokenizer.nextToken(), stringTokenizer.nextToken());

        StringTokenizer stringTokenizer1 = new StringTokenizer(timeFinal, ":");
        int hours = Integer.parseInt(stringTokenizer1.nextToken());
        int min = Integer.parseInt(stringTokenizer1.nextToken());
        int millis = (hours * 1000 * 60 * 60) + (min * 1000 * 60);

        new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {
                int hour = (int) ((millisUntilFinished / 3600000) % 24);
                int min = (int) ((millisUntilFinished / 60000) % 60);
                int sec = (int) (millisUntilFinished / 1000) % 60;
                textView.setText(String.format("%02d:%02d:%02d", hour, min, sec));
            }

            public void onFinish() {
                textView.setText("00:00:00");
            }
        }.start();
    }

    /**
     * Tells the driver that the route is already opened.
     */
    public static void showRouteDialog(Context context, String routeName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Route " + routeName + " is already opened.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The folder albumName under the public pictures folder, created when missing.
     */
    public static File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (!file.isDirectory() && !file.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }
        return file;
    }

    /**
     * When location is off, opens the location settings for a result, so that
     * OrderListActivity.onActivityResult sees REQUEST_CHECK_SETTINGS.
     */
    public static void locationRequest(Activity activity) {
        if (!isGPSEnable(activity)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CHECK_SETTINGS);
        }
    }
}
