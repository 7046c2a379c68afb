/*
 * Local stand-in for the Razorpay checkout SDK's PaymentResultListener (com.razorpay), which no
 * registry here serves in a form this app can use.
 */
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String description);
}
