/*
 * Local stand-in for the Crashlytics SDK (com.crashlytics.android), which no registry here
 * serves. It only writes what it is given to Logcat.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
