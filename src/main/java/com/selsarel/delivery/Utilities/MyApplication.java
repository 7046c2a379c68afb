package com.selsarel.delivery.Utilities;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selsarel.delivery.Models.RouteListModel;

/**
 * The application: gives its instance to code without a Context, holds the route list of the
 * Routes screen and the one Volley queue of the app.
 */

public class MyApplication extends Application {

    private static MyApplication mInstance;

    /**
     * The last route list received on the Routes screen. Starts empty.
     */
    public static RouteListModel routeList = new RouteListModel();

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Adds the request to the app's Volley queue, made on first use.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }
}
