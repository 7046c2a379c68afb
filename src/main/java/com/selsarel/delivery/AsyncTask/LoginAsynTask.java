/*
 * Logs the user in over XML-RPC behind a modal progress dialog and reports the outcome to a
 * ResponseServer callback, keyed by the operation name given to the constructor. onPreExecute
 * shows the dialog, and doInBackground calls Connect only for the "login" operation. onPostExecute
 * dismisses the dialog, then calls onResultShow with the user id as text, or onResultError.
 * Connect returns the server's integer user id, or a negative code when the reply is not an
 * integer or the call fails.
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

public class LoginAsynTask extends AsyncTask<Void, Void, String> {

    private String TAG = getClass().getSimpleName();
    ResponseServer response;
    String strLogin = "", strPassword = "", operationName;
    ProgressDialog dialog;
    Context context;
    Logger ml;
    String jsonString = "";

    public LoginAsynTask(Context context, ResponseServer response,
                         String operation, String login, String password) {
        strLogin = login;
        strPassword = password;
        this.response = response;
        this.context = context;
        operationName = operation;
        ml = new Logger(LoginAsynTask.class.getSimpleName());
        dialog = new ProgressDialog(context);
        // The dialog cannot be closed by the back key or by outside taps, so it blocks the screen
        // until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setMessage("please wait...");
        dialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            // Any other operation name skips the network call and reports success with jsonString
            // still empty.
            if (operationName.equals("login")) {
                int userId = Connect(
                        AppPreferences.getInstance(context).getDb(), strLogin,
                        strPassword);

                // Every non-positive id counts as failure: -1 for a non-integer reply, -2 for an
                // XML-RPC fault, -3 for other errors, and a reply of 0 as well. For example, a
                // reply of 7 becomes the string "7".
                if (userId > 0) {
                    jsonString = "" + userId;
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
        // Any exception from dismissing is only logged, so the callback below still runs.
        try {
            if (dialog != null && dialog.isShowing()) {
                if (!this.isCancelled())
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

    /**
     * Login through XML RPC
     *
     * @param strDb
     * @param strLogin
     * @param strPassword
     * @return UserID, or a negative value on failure
     */
    public int Connect(String strDb, String strLogin, String strPassword) {
        XmlRpcClient rpcClient = new XmlRpcClient();
        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setEnabledForExtensions(false);

            config.setServerURL(new URL(AppPreferences.getInstance(context)
                    .getLoginUrl()));
            ml.vlog("URL::"
                    + (AppPreferences.getInstance(context).getLoginUrl()));

            rpcClient.setConfig(config);
            // The login method takes database, login name and password, and it goes to the URL
            // from getLoginUrl rather than getOtherUrl.
            Object result = rpcClient.execute("login", new Object[]{strDb,
                    strLogin, strPassword});
            int userId = -1;
            if (result instanceof Integer) {
                userId = (Integer) result;
            }
            return userId;
        } catch (XmlRpcException ex) {
            MyLog.e(TAG, ex);
            ml.elog("XmlException Error while logging to OpenERP: ");
            return -2;
        } catch (Exception e) {
            MyLog.e(TAG, e);
            ml.elog("Error while logging to OpenERP: ");
            return -3;
        }
    }

}
