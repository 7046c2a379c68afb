package com.selsarel.delivery.Utilities;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Contains Firebase specific methods.
 */

public class FirebaseUtils {

    /**
     * Sends event to Firebase Analytics Dashboard.
     *
     * @param eventName  Name of Event
     * @param logMessage Message about Event
     */
    public static void sendEvent(String eventName, String logMessage) {
        // Uses the application context, so callers need not pass a Context.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.getInstance().getApplicationContext());
        Bundle bundle = new Bundle();
        // Every event carries one parameter, keyed "log".
        bundle.putString("log", logMessage);
        firebaseAnalytics.logEvent(eventName, bundle);
    }
}
