/*
 * Calls a model method over XML-RPC behind a modal progress dialog, times the call with a Firebase
 * Performance HTTP metric, and reports the result to a ResponseServer callback keyed by the
 * operation name. doInBackground runs Connect. Connect opens the metric with startTracing before
 * the request and closes it with stopTracing on each exit from its try block. The metric field is
 * therefore shared between those two methods, and stopTracing needs startTracing to have run
 * first. A non-empty string result is stored in jsonString and passed to onResultShow; anything
 * else leads to onResultError.
 */
package com.selsarel.delivery.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Logger;
import com.selsarel.delivery.Utilities.MyLog;

import java.net.URL;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class SendObjectAsynTask extends AsyncTask<String, Void, String> {

    private String TAG = this.getClass().getSimpleName();
    ResponseServer response;
    String operationName, mMethod, mModel, mData;

    ProgressDialog dialog;
    Context context;
    Logger ml;
    String jsonString = "";
    /**
     * Created by startTracing and completed by stopTracing within one Connect call; null until the
     * first call.
     */
    private HttpMetric metric;

    public SendObjectAsynTask(Context context, ResponseServer response,
                              String operationName, String model, String method, String data) {
        this.response = response;
        this.context = context;
        this.operationName = operationName;
        mMethod = method;
        mModel = model;
        mData = data;

        ml = new Logger(SendObjectAsynTask.class.getSimpleName());
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected String doInBackground(String... params) {
        try {

            String strServerdata = Connect();

            // An empty string stands for failure here, so a server that returns an empty string is
            // also reported as connection_error.
            if (!strServerdata.equals("")) {
                jsonString = strServerdata;
            } else {
                return "connection_error";
            }
            return "connection_success";
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(TAG + "doInBackground", e);
            return "connection_error";

        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The dialog is dismissed only when the task is not cancelled. Failures while
            // dismissing are logged, so the callback step still runs.
            if (dialog != null && dialog.isShowing()) {
                if (!this.isCancelled())
                    dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(TAG + "onPost", e);
        }

        if (!this.isCancelled()) {
            if (result.equals("connection_success")) {
                try {
                    ml.dlog("Result:" + jsonString);
                    response.onResultShow(operationName, jsonString);
                } catch (Exception ex) {
                    MyLog.e(TAG + "onPost", ex);
                }

            } else if (result.equals("connection_error")) {
                response.onResultError(operationName);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setMessage("please wait...");
        dialog.show();
    }

    /**
     * The trace name is the configured URL, "/" and the method. For example, base U and method m
     * give "U/m". The trace is recorded as POST, as XML-RPC always posts.
     */
    private void startTracing() {
        metric = FirebasePerformance.getInstance().newHttpMetric((AppPreferences.getInstance(context)
                .getOtherUrl() + "/" + mMethod), FirebasePerformance.HttpMethod.POST);

        metric.start();
    }

    /**
     * The response code is supplied by the caller, not read from the transport. Connect passes 200
     * whenever execute returns, the fault code for an XML-RPC fault, and 404 for any other
     * exception.
     */
    private void stopTracing(int requestSize, int responseCode) {
        metric.setRequestPayloadSize(requestSize);
        metric.setHttpResponseCode(responseCode);
        metric.stop();
    }

    /**
     * Calls the given model method through XML RPC
     *
     * @return the server's string result, or an empty string on failure
     */
    public String Connect() {
        String strPassword = AppPreferences.getInstance(context).getUserPassword();
        // This runs before startTracing and outside the try, so a non-numeric stored user id throws
        // to doInBackground, which reports connection_error, with no trace left open.
        int userId = Integer.parseInt(AppPreferences.getInstance(context).getUserId());

        String strDb = AppPreferences.getInstance(context).getDb();
        startTracing();

        XmlRpcClient rpcClient = new XmlRpcClient();

        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setEnabledForExtensions(false);
            config.setServerURL(new URL(AppPreferences.getInstance(context)
                    .getOtherUrl()));
            rpcClient.setConfig(config);

            // Argument order for execute: database, user id, password, model, method, data.
            Object[] params = new Object[]{strDb, userId, strPassword,
                    mModel, mMethod, mData};
            Object result = rpcClient.execute("execute", params);

            if (result instanceof String) {
                // The payload size recorded is the length of the returned string. For example, a
                // reply "[1,2]" records 5 with code 200.
                stopTracing(((String) result).length(), 200);
                return (String) result;

            } else {
                // A non-string reply still records 200, because the call itself completed.
                stopTracing(0, 200);
                return "";

            }
        } catch (XmlRpcException ex) {
            // ex.code is the fault code from the XML-RPC response, recorded as the metric's
            // response code.
            stopTracing(0, ex.code);
            MyLog.e(TAG, ex);
            return "";
        } catch (Exception e) {
            stopTracing(0, 404);
            MyLog.e(TAG + "(Connect)", e);
            return "";
        }
    }
}
