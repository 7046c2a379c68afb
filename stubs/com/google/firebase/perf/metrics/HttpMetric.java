/*
 * Local stand-in for Firebase Performance's HttpMetric (com.google.firebase.perf.metrics), which
 * no registry here serves. It only writes what it is given to Logcat.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

public class HttpMetric {

    private static final String TAG = "FirebasePerformance";

    private String mUrl;
    private String mHttpMethod;
    private long mRequestPayloadSize;
    private int mHttpResponseCode;

    public HttpMetric(String url, String httpMethod) {
        mUrl = url;
        mHttpMethod = httpMethod;
    }

    public void start() {
        Log.i(TAG, "start " + mHttpMethod + " " + mUrl);
    }

    public void setRequestPayloadSize(long bytes) {
        mRequestPayloadSize = bytes;
    }

    public void setHttpResponseCode(int responseCode) {
        mHttpResponseCode = responseCode;
    }

    public void stop() {
        Log.i(TAG, "stop " + mHttpMethod + " " + mUrl + " payload " + mRequestPayloadSize + " response " + mHttpResponseCode);
    }
}
