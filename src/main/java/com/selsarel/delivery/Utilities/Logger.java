package com.selsarel.delivery.Utilities;

import android.util.Log;

/**
 * A custom logger class.
 *
 * Logs messages only once an instance has been created with a tag.
 */

public class Logger {
    /**
     * Static: constructing any Logger enables logging for all instances, and the last tag passed
     * wins everywhere.
     */
    public static boolean isTest;
    public static String TAG = "ClassName";

    // Constructor to pass TAG name as argument
    public Logger(String TAG_) {
        TAG = TAG_;
        isTest = true;
    }

    /**
     * Logs debug message.
     *
     * @param message Message to be logged
     */
    public void dlog(String message) {
        // Nothing is logged until some Logger has been constructed.
        if (isTest) Log.d(TAG, message);
    }

    /**
     * Logs verbose message.
     *
     * @param message Message to be logged
     */
    public void vlog(String message) {
        if (isTest) Log.v(TAG, message);
    }

    /**
     * Logs error message.
     *
     * @param message Message to be logged
     */
    public void elog(String message) {
        if (isTest) Log.e(TAG, message);
    }

}
