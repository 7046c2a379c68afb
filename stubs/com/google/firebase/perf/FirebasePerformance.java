/*
 * Local stand-in for Firebase Performance (com.google.firebase.perf), which no registry here
 * serves. Its metrics only write what they are given to Logcat.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.HttpMetric;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public HttpMetric newHttpMetric(String url, String httpMethod) {
        return new HttpMetric(url, httpMethod);
    }

    public static class HttpMethod {
        public static final String POST = "POST";
    }
}
