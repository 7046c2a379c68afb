package com.selsarel.delivery.Utilities;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * A custom logger class.
 * <p>
 * Instance methods log only once an instance has been created with a tag.
 */

public class MyLog {
    /**
     * Static: any MyLog constructor call enables instance logging globally and replaces TAG for
     * every instance. The most recent tag applies.
     */
    public static boolean isTest;
    public static String TAG = "ClassName";

    // Constructor to pass TAG name as argument
    public MyLog(String TAG_) {
        TAG = TAG_;
        isTest = true;
    }

    /**
     * Logs debug message.
     *
     * @param message Message to be logged
     */
    public void dlog(String message) {
        // Instance methods stay silent until a MyLog has been constructed.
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

    /**
     * Logs debug message.
     *
     * @param tag  Tag for Log
     * @param text Message to be logged
     */
    public static void d(String tag, String text) {
        // Static methods ignore isTest and always write to Logcat.
        Log.d(tag, text);
    }

    /**
     * Logs error message.
     *
     * @param tag  Tag for Log
     * @param text Message to be logged
     */
    public static void e(String tag, String text) {
        Log.e(tag, text);
        // Error text goes to both Logcat and the Fabric logger.
        Fabric.getLogger().e(tag, text);
    }

    /**
     * Logs error message.
     *
     * @param tag       Tag for Log
     * @param exception Exception to be logged
     */
    public static void e(String tag, Exception exception) {
        // toString gives only the class name and message, with no stack trace. A null exception
        // throws NullPointerException here, before anything is logged.
        Log.e(tag, exception.toString());
        // The full exception object goes to Crashlytics.
        Crashlytics.logException(exception);
    }

    /**
     * Logs info message.
     *
     * @param tag  Tag for Log
     * @param text Message to be logged
     */
    public static void i(String tag, String text) {
        Log.i(tag, text);
    }

    /**
     * Logs verbose message.
     *
     * @param tag  Tag for Log
     * @param text Message to be logged
     */
    public static void v(String tag, String text) {
        Log.v(tag, text);
    }

    /**
     * Logs warning message.
     *
     * @param tag  Tag for Log
     * @param text Message to be logged
     */
    public static void w(String tag, String text) {
        Log.w(tag, text);
    }

}
