/*
 * Local stand-in for the Razorpay checkout SDK (com.razorpay), which no registry here serves in a
 * form this app can use. It takes no payment: open() logs the options and always answers unpaid
 * through the activity's PaymentResultListener.onPaymentError, on the main thread.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Checkout {

    private static final String TAG = "Checkout";
    private static final int PAYMENT_CANCELED = 0;

    public void setImage(int drawable) {
        Log.i(TAG, "setImage " + drawable);
    }

    public void open(final Activity activity, JSONObject options) {
        Log.i(TAG, "open " + activity + " " + options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof PaymentResultListener) {
                    ((PaymentResultListener) activity).onPaymentError(PAYMENT_CANCELED, "Payment not completed: no payment is taken here");
                }
            }
        });
    }
}
