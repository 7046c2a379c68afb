/*
 * Local stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry here serves.
 * It only writes what it is given to Logcat.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static final String TAG = "Fabric";
    private static final Logger LOGGER = new Logger();

    public static Fabric with(Context context, Crashlytics kit) {
        Log.i(TAG, "with " + context + ", " + kit);
        return new Fabric();
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static class Logger {
        public void e(String tag, String text) {
            Log.e(TAG, tag + ": " + text);
        }
    }
}
