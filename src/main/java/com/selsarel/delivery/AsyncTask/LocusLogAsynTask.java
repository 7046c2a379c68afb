/*
 * Sends one model-method call to the server over XML-RPC on a background thread and reports the
 * outcome to a LogResponse callback on the UI thread. doInBackground runs Connect, keeps a
 * non-empty string result in jsonString and turns everything else into an error status.
 * onPostExecute then calls onResultShow or onResultError. The order id, status and type are not
 * sent to the server; they are only handed back to the callback so the caller can tell which
 * request finished. No progress dialog is shown.
 */
package com.selsarel.delivery.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.selsarel.delivery.Interface.LogResponse;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Logger;
import com.selsarel.delivery.Utilities.MyLog;

import java.net.URL;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class LocusLogAsynTask extends AsyncTask<String, Void, String> {

    private String TAG = getClass().getSimpleName();
    LogResponse response;
    String mOrderId, mModel, mMethod, mData, mType;
    String mStatus;
    Context context;
    Logger ml;
    /**
     * Written by doInBackground on the background thread and read by onPostExecute; AsyncTask
     * makes the write visible to the UI thread. Stays empty on failure.
     */
    String jsonString = "";

    public LocusLogAsynTask(Context context, LogResponse response, String orderId,
                            String status, String type, String model, String method, String data) {

        this.response = response;
        this.context = context;
        mOrderId = orderId;
        mMethod = method;
        mModel = model;
        mData = data;
        mType = type;
        mStatus = status;
        ml = new Logger(LocusLogAsynTask.class.getSimpleName());
    }

    @Override
    protected String doInBackground(String... params) {
        try {

            String strServerdata = Connect();
            // An empty string stands for a failed call, a server that returned an empty string,
            // and a non-string reply alike, so all three become connection_error.
            if (!strServerdata.equals("")) {
                jsonString = strServerdata;
            } else {
                return "connection_error";
            }

            return "connection_success";
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(TAG, e);
            return "connection_error";

        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!this.isCancelled()) {
            if (result.equals("connection_success")) {
                try {
                    response.onResultShow(mOrderId, jsonString, mStatus, mType);
                } catch (Exception ex) {
                    MyLog.e(TAG, ex);
                }

            } else if (result.equals("connection_error")) {
                response.onResultError(mOrderId, mStatus, mType);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Calls the given model method through XML RPC
     *
     * @return the server's string result, or an empty string on failure
     */
    public String Connect() {
        String strPassword = AppPreferences.getInstance(context)
                .getUserPassword();
        int userId = Integer.parseInt(AppPreferences.getInstance(context)
                .getUserId());
        String strDb = AppPreferences.getInstance(context).getDb();

        XmlRpcClient rpcClient = new XmlRpcClient();

        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setEnabledForExtensions(false);
            config.setServerURL(new URL(AppPreferences.getInstance(context)
                    .getOtherUrl()));
            rpcClient.setConfig(config);

            // Argument order for the server's execute call: database, numeric user id, password,
            // then the model, method and data string given to the constructor.
            Object[] params = new Object[]{strDb, userId, strPassword,
                    mModel, mMethod, mData};

            Object result = rpcClient.execute("execute", params);
            if (result instanceof String) {
                return (String) result;
            } else {
                return "";

            }
        } catch (Exception e) {
            MyLog.e(TAG, e);
            ml.elog("Error while logging to OpenERP: ");
            return "";
        }
    }
}
