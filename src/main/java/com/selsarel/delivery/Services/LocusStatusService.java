/*
 * Runs as a started Android service that keeps pushing per-order delivery status changes to a
 * remote REST endpoint, then sends a second logging call for each push, until every order is
 * reported. A main-thread Handler repeats a pass every few seconds. Each pass loads all orders
 * from the local database and works through three phases in a fixed order: homebase started,
 * homebase completed, then customer status. A phase runs only when every order has finished the
 * one before it. Each status lives in database flag columns that go from Pending to INPROCESS
 * while a request is in flight, then to Sent on success or back to Pending on failure so a later
 * pass retries it. After a successful push the matching log_ column becomes Pending and is sent
 * through LocusLogAsynTask, and the LogResponse callbacks here mark it Sent or Pending again.
 */
package com.selsarel.delivery.Services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.selsarel.delivery.AsyncTask.LocusLogAsynTask;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.LogResponse;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.MyApplication;
import com.selsarel.delivery.Utilities.MyLog;
import com.selsarel.delivery.Utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LogResponse so that it can be handed to LocusLogAsynTask along with each logging
 * call.
 */
public class LocusStatusService extends Service implements LogResponse {
    /**
     * Delay in milliseconds between passes, so 6000 means about 6 seconds from the start of one
     * pass to the start of the next.
     */
    private static final long LOCUS_ORDER_STATUS_INTERVAL = 6000;
    public static final String TAG = "LocusStatusService";
    /**
     * Created in onCreate, so it is null until the service has been created; rows are addressed by
     * the order_id turned into a string.
     */
    DbHandler db;
    /**
     * Only this handler schedules passes, so removeCallbacks on it is enough to cancel the loop.
     */
    private Handler mHandler;

    /**
     * One pass of the polling loop, and the only Runnable posted to mHandler, which is what lets
     * removeCallbacks(mRunnable) drop a queued pass.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The next pass is queued first, so a pass that stops the service removes it.
            mHandler.postDelayed(mRunnable, LOCUS_ORDER_STATUS_INTERVAL);
            // Exceptions inside a pass are caught in processAllStatus, so a failing pass never
            // breaks the chain of reposts.
            processAllStatus();
        }
    };

    public LocusStatusService() {
        // The no-argument Handler takes the current thread's Looper. Services are constructed on
        // the main thread, so every pass and its database work run there, one at a time.
        mHandler = new Handler();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The database helper needs a usable Context, which a service only has from onCreate on,
        // not in its constructor.
        db = new DbHandler(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command, including the redelivery after a sticky restart, restarts the loop
        // with an immediate pass.
        processHomebaseHandler();
        // START_STICKY asks the system to recreate the service if it is killed while started,
        // calling onStartCommand again with a null Intent, which this method never reads.
        return START_STICKY;
    }

    public void processHomebaseHandler() {
        // Removing any queued pass first keeps a repeated start from running two interleaved
        // loops. The post then runs a pass as soon as the main thread is free.
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    /**
     * Runs one pass over all stored orders and returns at the first phase that still has
     * unfinished orders, so later phases wait. For example, with three orders where two have
     * homebase started Sent and one is still INPROCESS, processHomeStarted returns 2. Since 2 < 3,
     * neither the completed nor the customer phase runs this pass.
     */
    private void processAllStatus() {
        try {
            // Without a connection the pass does nothing; the next pass is already queued and
            // checks again.
            if (Utility.isNetworkConnected(getApplicationContext())) {
                ArrayList<Order_info> arrayOrder = db.getAllOrders();
                // No orders means nothing to report, but the loop keeps running rather than
                // stopping the service.
                if (arrayOrder.size() == 0) {
                    return;
                }
                int completeStartedCount = processHomeStarted(arrayOrder);
                MyLog.v(TAG, "Home Started Count : " + completeStartedCount);
                if (completeStartedCount < arrayOrder.size()) return;
                int completeCompletedCount = processHomeCompleted(arrayOrder);
                MyLog.v(TAG, "Home Completed Count : " + completeCompletedCount);
                if (completeCompletedCount < arrayOrder.size()) return;
                int completeCustomerBaseCount = processCustomerBase(arrayOrder);
                MyLog.v(TAG, "Customer Completed Count : " + completeCustomerBaseCount);
                // This is the one place the loop ends: every order has both customer flags Sent,
                // so the queued pass is removed before stopSelf.
                if (completeCustomerBaseCount == arrayOrder.size()) {
                    mHandler.removeCallbacks(mRunnable);
                    stopSelf();
               }
            }
        } catch (Exception e) {
            // An exception from the database or from a phase ends only this pass; the next one was
            // already queued by the runnable.
            Log.e("Exception", "Exception in loop");
            MyLog.e(TAG, e);
        }
    }

    /**
     * Returns null when both customer flags are Sent, which counts as done. Returns the started
     * status before the completed one, and the completed one only once the started request is no
     * longer INPROCESS. Returns "" when nothing is Pending, for example while a request is
     * INPROCESS.
     */
    String getPendingStatus(Order_info order) {
        String status = "";
        if (order.customer_started_flag.equalsIgnoreCase("Sent") && order.customer_completed_flag.equalsIgnoreCase("Sent")) {
            status = null;
        } else if (order.customer_started_flag.equalsIgnoreCase("Pending")) {
            status = order.customer_started;
        } else if (order.customer_completed_flag.equalsIgnoreCase("Pending") && !order.customer_started_flag.equalsIgnoreCase("INPROCESS")) {
            status = order.customer_completed;
        }
        return status;
    }

    /**
     * Same rules as getPendingStatus, but read from the log_customer columns, which track the
     * logging call rather than the status push. It still returns the customer_started or
     * customer_completed value to use as the request type, and null when both logs are Sent.
     */
    String getPendingOdooStatus(Order_info order) {
        String status = "";
        if (order.log_customer_started.equalsIgnoreCase("Sent") && order.log_customer_completed.equalsIgnoreCase("Sent")) {
            status = null;
        } else if (order.log_customer_started.equalsIgnoreCase("Pending")) {
            status = order.customer_started;
        } else if (order.log_customer_completed.equalsIgnoreCase("Pending") && !order.log_customer_started.equalsIgnoreCase("INPROCESS")) {
            status = order.customer_completed;
        }
        return status;
    }

    /**
     * Sends at most one customer status per pass, because the loop breaks right after the first
     * order that needed a request, whether the request was queued or failed to build. The count
     * covers only orders reached before that break whose customer flags are both Sent. For
     * example, orders A (both Sent), B (started Pending) and C (both Sent) give count 1 once B is
     * sent, and 1 < 3 keeps the service running.
     */
    private int processCustomerBase(ArrayList<Order_info> checkArrayToProcess) {
        int count = 0;
        for (Order_info orderInfo : checkArrayToProcess) {
            // With logging on, a pending customer log is retried for each order the loop reaches,
            // before and apart from that order's status push.
            if(AppPreferences.getInstance(getApplicationContext()).isLocusEnabled()){
                String status = getPendingOdooStatus(orderInfo);
                if(status != null && status.length() > 0) {
                    callOdooCustomerBaseService(orderInfo, status);
                }
            }
            String status = getPendingStatus(orderInfo);
            // Null counts as done. An empty result means nothing can be sent yet, such as a
            // request still INPROCESS, so the order is neither counted nor sent. That keeps the
            // service running until the request settles.
            if (status == null) {
                count++;
                continue;
            } else if (status.length() == 0) {
                continue;
            }
            JSONObject customerBaseJson = new JSONObject();
            try {
                customerBaseJson.put("status", status);
                customerBaseJson.put("checklistValues", new JSONObject());
                customerBaseJson.put("updatedByUser", false);
                ContentValues customerValues = new ContentValues();
                // The status value itself picks the columns: STARTED, in any case, uses the
                // started ones, and any other value uses the completed ones.
                if (status.equalsIgnoreCase("STARTED")) {
                    customerValues.put("cust_started_flag", "INPROCESS");
                    orderInfo.customer_started_flag = "INPROCESS";
                    // triggerTime is added only when a time is stored; otherwise the key is left
                    // out of the body.
                    if (orderInfo.customer_started_time != null) {
                        customerBaseJson.put("triggerTime", orderInfo.customer_started_time);
                    }
                } else {
                    customerValues.put("cust_completed_flag", "INPROCESS");
                    orderInfo.customer_completed_flag = "INPROCESS";
                    if (orderInfo.customer_completed_time != null) {
                        customerBaseJson.put("triggerTime", orderInfo.customer_completed_time);
                    }
                }

                // Written before the request is queued, so the next pass reads INPROCESS,
                // getPendingStatus returns an empty string, and the same status is not sent twice
                // while this one is in flight.
                db.updateOrderTable(customerValues, String.valueOf(orderInfo.order_id));
                // The remote path uses sale_order_id, while local rows are keyed by order_id.
                String locusCustomerUrl = AppPreferences.getInstance(this).getLocusUrl() +"/task/"+ orderInfo.sale_order_id +"/visit/customer/status/";
                sendCustomerBaseStatus(customerBaseJson.toString(), locusCustomerUrl, orderInfo, status);
            } catch (Exception e) {
                MyLog.e(TAG, e);
                ContentValues customerValues = new ContentValues();
                if (status.equalsIgnoreCase("STARTED")) {
                    customerValues.put("cust_started_flag", "Pending");
                } else {
                    customerValues.put("cust_completed_flag", "Pending");
                }

                db.updateOrderTable(customerValues, String.valueOf(orderInfo.order_id));
            }
            // Ends the walk after one request, so customer statuses go out one order per pass,
            // roughly one every six seconds.
            break;
        }
        return count;
    }


    /**
     * Queues a Basic-auth JSON POST of one customer status. Success sets the customer flag to Sent
     * and its log column to Pending, and stores the request body and response. Failure sets the
     * flag back to Pending and stores the error text, so processCustomerBase resends it on a later
     * pass.
     */
    private void sendCustomerBaseStatus(final String requestJson, String serviceUrl, final Order_info order, final String status) {
        StringRequest customerBaseRequest = new StringRequest(Request.Method.POST, serviceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String locusResponse) {
                db.getOrderByOrderId(String.valueOf(order.order_id));
                Log.v(TAG, "Locus Success Response" + locusResponse);
                ContentValues customerValues = new ContentValues();
                if (status.equalsIgnoreCase("STARTED")) {
                    customerValues.put("cust_started_flag", "Sent");
                    customerValues.put("log_cust_started", "Pending");
                } else {
                    customerValues.put("cust_completed_flag", "Sent");
                    customerValues.put("log_cust_completed", "Pending");
                }
                customerValues.put("locus_request", requestJson);
                customerValues.put("locus_response", locusResponse);

                // callOdooCustomerBaseService checks the log flags held in the order object, not
                // the values written to the database just below.
                if(AppPreferences.getInstance(getApplication()).isLocusEnabled()) {
                    callOdooCustomerBaseService(order, status);
                }
                db.updateOrderTable(customerValues, String.valueOf(order.order_id));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                MyLog.e(TAG,error);
                try {
                    ContentValues customerValues = new ContentValues();
                    if (status.equalsIgnoreCase("STARTED")){
                        customerValues.put("cust_started_flag", "Pending");
                    }else{
                        customerValues.put("cust_completed_flag", "Pending");
                    }
                    customerValues.put("locus_request", requestJson);
                    customerValues.put("locus_response", error.toString());

                    db.updateOrderTable(customerValues, String.valueOf(order.order_id));
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e(TAG,e);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null body sends the POST with no content. UTF-8 is a charset every Java
                    // platform must support, so the catch is not expected to run.
                    return requestJson == null ? null : requestJson.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestJson, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The credentials are the user id and key joined by a colon, Base64-encoded with
                // NO_WRAP so that no newline ends up inside the header value.
                String credentials = AppPreferences.getInstance(getApplicationContext()).getLocusUserId() + ":" + AppPreferences.getInstance(getApplicationContext()).getLocusKey();
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("authorization", auth);
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The reply body is discarded, and the parsed result is only the HTTP status code
                // as text. A 200 reply therefore reaches onResponse as "200", and that is what is
                // stored as locus_response.
                String responseString = "";
                if (response != null) {
                    responseString = String.valueOf(response.statusCode);
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MyLog.v(TAG,"Adding Locus in Queue" + customerBaseRequest);
        // Queued on the application-wide Volley queue; this method returns at once and the
        // listeners above run later.
        MyApplication.getInstance().addToRequestQueue(customerBaseRequest);
    }

    /**
     * Handles the homebase started status for every order in one pass. A Pending flag is marked
     * INPROCESS and sent; otherwise a Pending log is sent to the logging call; otherwise a Sent
     * flag is counted. Because of that order, an order whose flag is Sent but whose log is still
     * Pending is counted only once the log leaves Pending, which holds the next phase back for at
     * least one pass. An INPROCESS flag is never counted.
     */
    private int processHomeStarted(ArrayList<Order_info> completeArray) {
        int count = 0;
        for (int i=0; i< completeArray.size(); i++) {
            if (completeArray.get(i).homebase_started_flag.equalsIgnoreCase("Pending")) {
                Order_info orderInfo = completeArray.get(i);
                ContentValues cv = new ContentValues();
                // Written before sending so that the next pass, which rereads the table, does not
                // send the same status again.
                cv.put("home_started_flag", "INPROCESS");
                db.updateOrderTable(cv, String.valueOf(orderInfo.order_id));
                sendHomeBaseData(orderInfo, "STARTED");
            } else if (completeArray.get(i).log_homebase_started.equalsIgnoreCase("Pending")) {
                callOdooHomeBaseService(completeArray.get(i), "STARTED");
            } else if (completeArray.get(i).homebase_started_flag.equalsIgnoreCase("Sent")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same three-way rule as processHomeStarted, applied to the homebase completed flags and logs.
     */
    private int processHomeCompleted(ArrayList<Order_info> completeArray) {
        int count = 0;
        for (int i=0; i< completeArray.size(); i++) {
            if (completeArray.get(i).homebase_completed_flag.equalsIgnoreCase("Pending")) {
                Order_info orderInfo = completeArray.get(i);
                ContentValues cv = new ContentValues();
                cv.put("home_completed_flag", "INPROCESS");
                db.updateOrderTable(cv,String.valueOf(orderInfo.order_id));
                sendHomeBaseData(orderInfo, "COMPLETED");
            } else if (completeArray.get(i).log_homebase_completed.equalsIgnoreCase("Pending")) {
                callOdooHomeBaseService(completeArray.get(i), "COMPLETED");
            } else if (completeArray.get(i).homebase_completed_flag.equalsIgnoreCase("Sent")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the homebase JSON for one status and hands it to sendHomeBaseStatus. A null trigger
     * time leaves the triggerTime key out, because JSONObject.put with a null value removes the
     * key.
     */
    private void sendHomeBaseData(Order_info order, final String status) {
        String locusServiceUrl = AppPreferences.getInstance(getApplicationContext()).getLocusUrl()+"/task/"+ order.sale_order_id+"/visit/homebase/status/";
        JSONObject homeBaseJson = new JSONObject();
        try {
            homeBaseJson.put("status", status);
            if (status.equalsIgnoreCase("STARTED")) {
                homeBaseJson.put("triggerTime", order.homebase_started_time);
            } else {
                homeBaseJson.put("triggerTime", order.homebase_completed_time);
            }
            homeBaseJson.put("checklistValues", new JSONObject());
            homeBaseJson.put("updatedByUser", false);

                sendHomeBaseStatus(homeBaseJson.toString(), locusServiceUrl, order, status);
        } catch (JSONException jse) {
            // A JSON failure resets the flag to Pending in both the table and the object, undoing
            // the caller's INPROCESS, so a later pass retries.
            ContentValues cv = new ContentValues();
            if (status.equalsIgnoreCase("STARTED")) {
                cv.put("home_started_flag", "Pending");
                order.homebase_started_flag = "Pending";
            } else {
                cv.put("home_completed_flag", "Pending");
                order.homebase_completed_flag = "Pending";
            }
            db.updateOrderTable(cv,String.valueOf(order.order_id));
            jse.printStackTrace();
            MyLog.e(getClass().getSimpleName(),jse);
        }
    }

    /**
     * Queues the homebase POST for one status and moves the order's flags on from the result.
     * Success marks the flag Sent and its log Pending in both the table and the order object. It
     * also stores the request and response on the object, since sendLocusLog reads them from
     * there.
     */
    private void sendHomeBaseStatus(final String json, String serviceUrl, final Order_info order, final String status) {
        StringRequest homeBaseRequest = new StringRequest(Request.Method.POST, serviceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.v("Locus Success Response", "Locus Success Response" + response);
                    ContentValues homeValues = new ContentValues();
                    if (status.equalsIgnoreCase("STARTED")) {
                        homeValues.put("home_started_flag", "Sent");
                        homeValues.put("log_home_started", "Pending");
                        order.homebase_started_flag = "Sent";
                        order.log_homebase_started = "Pending";
                    }else{
                        homeValues.put("home_completed_flag", "Sent");
                        homeValues.put("log_home_completed", "Pending");
                        order.homebase_completed_flag = "Sent";
                        order.log_homebase_completed = "Pending";
                    }
                    homeValues.put("locus_request", json);
                    homeValues.put("locus_response", response);

                    order.locus_request = json;
                    order.locus_response = response;
                    db.updateOrderTable(homeValues, String.valueOf(order.order_id));
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e(TAG,e);
                } finally {
                    // This finally block runs even if the database write above failed. With
                    // logging on, the log for this status is sent at once. With logging off, all
                    // four log columns are marked Sent, so no phase waits on logs that are not
                    // sent while logging is off.
                    if (AppPreferences.getInstance(getApplicationContext()).isLocusEnabled()) {
                        callOdooHomeBaseService(order, status);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("log_home_started", "Sent");
                        values.put("log_home_completed", "Sent");
                        values.put("log_cust_started", "Sent");
                        values.put("log_cust_completed", "Sent");

                        order.log_homebase_started = "Sent";
                        order.log_homebase_completed = "Sent";
                        order.log_customer_started = "Sent";
                        order.log_customer_completed = "Sent";

                        db.updateOrderTable(values, String.valueOf(order.order_id));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                MyLog.e(TAG,error);
                // Failure resets only the status flag to Pending, so the phase resends it on the
                // next pass, and records the error text as the response.
                try {
                    ContentValues homeValues = new ContentValues();
                    if (status.equalsIgnoreCase("STARTED"))
                        homeValues.put("home_started_flag", "Pending");
                    else
                        homeValues.put("home_completed_flag", "Pending");

                    homeValues.put("locus_request", json);
                    homeValues.put("locus_response", error.toString());

                    db.updateOrderTable(homeValues, String.valueOf(order.order_id));
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e(TAG,e);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String credentials = AppPreferences.getInstance(getApplicationContext()).getLocusUserId() + ":" + AppPreferences.getInstance(getApplicationContext()).getLocusKey();
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("authorization", auth);
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {
                    responseString = String.valueOf(response.statusCode);
                }

                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MyApplication.getInstance().addToRequestQueue(homeBaseRequest);
    }

    /**
     * Sends the log for one homebase status only when there is a network, logging is on, and the
     * order object's matching log flag is Pending. It marks that column INPROCESS first so later
     * passes skip it; onResultShow and onResultError below set it to Sent or back to Pending.
     */
    private void callOdooHomeBaseService(Order_info orderInfo, String requestType){
        if (Utility.isNetworkConnected(getApplicationContext())) {
            if(AppPreferences.getInstance(getApplication()).isLocusEnabled()) {
                try {
                    if (requestType.equalsIgnoreCase("STARTED") && orderInfo.log_homebase_started.equalsIgnoreCase("Pending")) {
                        try {
                            ContentValues homeValues = new ContentValues();
                            homeValues.put("log_home_started", "INPROCESS");
                            db.updateOrderTable(homeValues, String.valueOf(orderInfo.order_id));

                            sendLocusLog(orderInfo, requestType, "homebase");
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyLog.e(TAG,e);
                        }

                    } else if (requestType.equalsIgnoreCase("COMPLETED") && orderInfo.log_homebase_completed.equalsIgnoreCase("Pending")) {
                        try {
                            ContentValues homeValues = new ContentValues();
                            homeValues.put("log_home_completed", "INPROCESS");
                            db.updateOrderTable(homeValues, String.valueOf(orderInfo.order_id));
                            sendLocusLog(orderInfo, requestType, "homebase");
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyLog.e(TAG,e);
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(TAG+"Odoo Exp",e);
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * Same gating as callOdooHomeBaseService, for the customer log columns. Here requestType is
     * the order's customer status value, and the second branch checks only the completed log flag.
     */
    private void callOdooCustomerBaseService(Order_info orderInfo, String requestType){
        if (Utility.isNetworkConnected(getApplicationContext())) {
            if(AppPreferences.getInstance(getApplication()).isLocusEnabled()) {
                try{
                    if(requestType.equalsIgnoreCase("STARTED") && orderInfo.log_customer_started.equalsIgnoreCase("Pending")) {
                        try {
                            ContentValues homeValues = new ContentValues();
                            homeValues.put("log_cust_started", "INPROCESS");
                            db.updateOrderTable(homeValues, String.valueOf(orderInfo.order_id));

                            sendLocusLog(orderInfo, requestType,"customerbase");
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyLog.e(TAG,e);
                        }
                    }else if(orderInfo.log_customer_completed.equalsIgnoreCase("Pending")){
                        try {
                            ContentValues homeValues = new ContentValues();
                            homeValues.put("log_cust_completed", "INPROCESS");
                            db.updateOrderTable(homeValues, String.valueOf(orderInfo.order_id));
                            sendLocusLog(orderInfo, requestType,"customerbase");
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyLog.e(TAG,e);
                        }
                    }
                }catch (Exception e){
                    MyLog.e(TAG+"Odoo Exp",e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the log record from the request and response stored on the order object, plus the
     * warehouse id, tour id and device id, then runs it through LocusLogAsynTask. request_type and
     * request_base_type are lower-cased, so STARTED and homebase go out as started and homebase.
     */
    private void sendLocusLog(Order_info orderInfo, String requestType, String baseType) {
        if (AppPreferences.getInstance(getApplicationContext()).isLocusEnabled()) {
            MyLog.v(TAG, "Calling to Odoo : " +baseType + ":"+ requestType);
            JSONObject logData = new JSONObject();
            try {
                // Integer.parseInt throws on a missing or non-numeric preference. The catch below
                // then leaves the record with only the fields put before the failure, and the task
                // still runs with it.
                logData.put("warehouse_id", Integer.parseInt(AppPreferences.getInstance(this).getWarehouseId()));
                logData.put("app_device_id", Utility.getDeviceId(this));
                logData.put("locus_tour_id", Integer.parseInt(AppPreferences.getInstance(this).getLocusTourId()));
                logData.put("request_data", orderInfo.locus_request);
                logData.put("response_data", orderInfo.locus_response);
                logData.put("sale_order_id", orderInfo.order_id);
                logData.put("request_type", requestType.toLowerCase());
                logData.put("request_base_type", baseType.toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.e(TAG,e);
            }
            // Passes this service twice, together with the order id, the request type, the base
            // type, the model name locus.app.log, the method create_locus_log and the JSON record.
            new LocusLogAsynTask(LocusStatusService.this, this, String.valueOf(orderInfo.order_id), requestType, baseType, "locus.app.log", "create_locus_log", logData.toString()).execute();
        }
    }

    @Override
    public void onResultShow(String orderId, String response, String status, String baseType) {
        Log.v(TAG,"Odoo Success Id = "+orderId+", Satus = "+status+", Type = "+baseType);
        ContentValues customerValues = new ContentValues();
        if (baseType.equalsIgnoreCase("homebase")) {
            if(status.equalsIgnoreCase("STARTED")) {
                customerValues.put("log_home_started","Sent");
            }else{
                customerValues.put("log_home_completed","Sent");
            }
        }else{
            if(status.equalsIgnoreCase("STARTED")) {
                customerValues.put("log_cust_started","Sent");
            }else{
                customerValues.put("log_cust_completed","Sent");
            }
        }
        db.updateOrderTable(customerValues,orderId);
    }

    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> traveledHistory, String status, String orderId, String title) {

    }

    @Override
    public void onResultError(String orderId, String status, String baseType) {
        Log.v(TAG,"Odoo Error Id = "+orderId+", Satus = "+status+", Type = "+baseType);
        ContentValues customerValues = new ContentValues();
        if (baseType.equalsIgnoreCase("homebase")) {
            if(status.equalsIgnoreCase("STARTED")) {
                customerValues.put("log_home_started","Pending");
            }else{
                customerValues.put("log_home_completed","Pending");
            }
        }else{
            if(status.equalsIgnoreCase("STARTED")) {
                customerValues.put("log_cust_started","Pending");
            }else{
                customerValues.put("log_cust_completed","Pending");
            }
        }
        db.updateOrderTable(customerValues,orderId);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
