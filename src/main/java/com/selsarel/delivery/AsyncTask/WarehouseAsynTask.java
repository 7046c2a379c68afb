/*
 * Fetches the warehouse list from the server over XML-RPC behind a modal progress dialog and
 * reports it to a ResponseServer callback keyed by the operation name. doInBackground calls
 * Connect only for the "warehouseData" operation and stores a non-empty string reply in
 * jsonString. onPostExecute dismisses the dialog, then calls onResultShow or onResultError.
 * Connect sets the model and method itself and sends no data argument, so the request depends only
 * on the stored database, user id and password.
 */
package com.selsarel.delivery.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Logger;
import com.selsarel.delivery.Utilities.MyLog;

import java.net.URL;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class WarehouseAsynTask extends AsyncTask<String, Void, String> {

    private String TAG = this.getClass().getSimpleName();
    ResponseServer response;
    String operationName;

    ProgressDialog dialog;
    Context context;
    Logger ml;
    String jsonString = "";

    public WarehouseAsynTask(Context context, ResponseServer response,
                             String operation) {
        this.response = response;
        this.context = context;
        operationName = operation;
        ml = new Logger(WarehouseAsynTask.class.getSimpleName());
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected String doInBackground(String... params) {
        try {

            // Other operation names skip the call and report success with an empty jsonString.
            if (operationName.equals("warehouseData")) {
                String strServerdata = Connect(AppPreferences.getInstance(
                        context).getDb(), "admin");

                // Connect returns an empty string both for failures and for non-string replies, so
                // both become connection_error.
                if (!strServerdata.equals("")) {
                    jsonString = strServerdata;
                } else {
                    return "connection_error";
                }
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
        try {
            // Unlike the cancel check further down, the dialog is dismissed whenever it is
            // showing. An exception while dismissing is only logged.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            MyLog.e(TAG, e);
            e.printStackTrace();
        }
        if (!this.isCancelled()) {
            if (result.equals("connection_success")) {
                try {
                    ml.dlog("Result:" + jsonString);
                    response.onResultShow(operationName, jsonString);
                } catch (Exception ex) {
                    MyLog.e(TAG, ex);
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
     * Fetches the warehouse list through XML RPC
     *
     * @return the server's string result, or an empty string on failure
     */
    public String Connect(String strDb, String strUserN) {
        String strPassword = AppPreferences.getInstance(context)
                .getUserPassword();
        // Concatenating with "" turns a null id into the text "null". That, or any other
        // non-numeric id, makes parseInt throw outside the try, so the exception reaches
        // doInBackground and becomes connection_error.
        int userId = Integer.parseInt("" + AppPreferences.getInstance(context)
                .getUserId());

        XmlRpcClient rpcClient = new XmlRpcClient();

        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setEnabledForExtensions(false);
            config.setServerURL(new URL(AppPreferences.getInstance(context)
                    .getOtherUrl()));
            rpcClient.setConfig(config);

            // Five arguments: database, user id, password, model and method. Unlike the other
            // execute calls, there is no trailing data string.
            Object[] params = new Object[]{strDb, userId, strPassword,
                    "stock.warehouse", "get_warehouse_list"};
            Object result = rpcClient.execute("execute", params);

            if (result instanceof String) {
                return (String) result;
            } else {
                return "";
            }
        } catch (XmlRpcException ex) {
            MyLog.e(TAG, ex);
            ml.elog("XmlException Error while logging to OpenERP: ");
            return "";
        } catch (Exception e) {
            MyLog.e(TAG, e);
            ml.elog("Error while logging to OpenERP: ");
            return "";
        }
    }
}
