/*
 * Signs a driver in against an XML-RPC server, then fetches the warehouse list before moving on to
 * warehouse selection. At creation it requests runtime permissions, fills the form with the saved
 * credentials and writes a default server configuration into AppPreferences. A configure panel can
 * overwrite that configuration, but only after an admin password prompt. The login button runs
 * LoginAsynTask, and its result comes back in onResultShow tagged "login". A non-negative user id
 * is saved and starts WarehouseAsynTask, whose "warehouseData" result saveData writes into the
 * warehouse table before opening WarehouseActivity. A failed login offers a retry with the same
 * credentials.
 */
package com.selsarel.delivery.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsarel.delivery.AsyncTask.LoginAsynTask;
import com.selsarel.delivery.AsyncTask.WarehouseAsynTask;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Utility;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ResponseServer {

    private static final String TAG = "LoginActivity";
    private DbHandler db;
    /**
     * Set together with mUsername when the login button is tapped. The retry dialog reuses both,
     * and they are saved to preferences when login succeeds.
     */
    private String mPassword;
    private EditText mEtIpAddress;
    private EditText mEtPort;
    private EditText mEtDbName;
    private CheckBox mCbConfig;
    private LinearLayout mLlConfig;
    private Button mBtnConfig;

    private TextInputEditText mEtUsername;
    private TextInputEditText mEtPassword;
    private Button mBtnLogin;
    private CoordinatorLayout mCoordinatorLayout;

    private String mUsername;
    /**
     * The three connection values are read again from preferences on each login tap and are only
     * checked for being empty.
     */
    private String mLoginUrl;
    private String mOtherUrl;
    /**
     * storeConfigData also sets this from the form, and configurationSuccess saves that value as
     * the database name.
     */
    private String mDbName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        db = new DbHandler(this);

        // Dexter requests all five permissions in one call. Both listener callbacks are empty, so
        // the user's answer is not acted on, and init runs at once without waiting for it.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }
                })
                .check();
        init();
    }

    private void init() {

        // Keeps the soft keyboard hidden when the screen first opens, even though the username
        // field is prefilled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        mEtUsername = (TextInputEditText) findViewById(R.id.et_username);
        mEtPassword = (TextInputEditText) findViewById(R.id.et_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mEtIpAddress = (EditText) findViewById(R.id.et_ip);
        mEtPort = (EditText) findViewById(R.id.et_port);
        mEtDbName = (EditText) findViewById(R.id.et_db);
        mBtnConfig = (Button) findViewById(R.id.btn_configure);
        mCbConfig = (CheckBox) findViewById(R.id.cb_config);
        mLlConfig = (LinearLayout) findViewById(R.id.ll_config);

        mBtnLogin.setOnClickListener(this);
        mBtnConfig.setOnClickListener(this);

        // The checkbox only toggles the visibility of the configuration panel. Nothing is saved
        // until the configure button and the password prompt succeed.
        mCbConfig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLlConfig.setVisibility(View.VISIBLE);
                } else {
                    mLlConfig.setVisibility(View.GONE);
                }
            }
        });

        TextView mTvVersion = (TextView) findViewById(R.id.tv_version);
        // If the package lookup fails, the stack trace is printed and the version label keeps its
        // layout text.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mTvVersion.setText(getString(R.string.version) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Prefills the email and password that onResultShow stored after the last successful
        // login.
        mEtUsername.setText(AppPreferences.getInstance(this).getUserEmail());
        mEtPassword.setText(AppPreferences.getInstance(this).getUserPassword());

        // Default server configuration
        mEtIpAddress.setText("203.0.113.10");
        mEtPort.setText("8069");
        mEtDbName.setText("starquik");
        // This runs on every creation, so a configuration saved earlier through
        // configurationSuccess is replaced by these defaults each time the activity starts.
        AppPreferences.getInstance(this).setLogUrl("http://203.0.113.10:8069");
        AppPreferences.getInstance(this).setLoginUrl("http://203.0.113.10:8069/xmlrpc/common");
        AppPreferences.getInstance(this).setOtherUrl("http://203.0.113.10:8069/xmlrpc/object");
        AppPreferences.getInstance(this).setDbUrl("http://203.0.113.10:8069/xmlrpc/db");
        AppPreferences.getInstance(this).setDb("starquik");
        // Hides the checkbox that toggles the configuration panel.
        mCbConfig.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Both inputs are trimmed. An empty username or password is not rejected here and
                // is passed to the task as it is.
                mUsername = mEtUsername.getText().toString().trim();
                mPassword = mEtPassword.getText().toString().trim();
                if (Utility.isNetworkConnected(this)) {
                    mLoginUrl = AppPreferences.getInstance(LoginActivity.this).getLoginUrl();
                    mOtherUrl = AppPreferences.getInstance(LoginActivity.this).getOtherUrl();
                    mDbName = AppPreferences.getInstance(LoginActivity.this).getDb();
                    // Stops if the login URL, object URL or database name is null or empty. The db
                    // URL is not checked.
                    if (mLoginUrl == null || mLoginUrl.equals("") || mOtherUrl == null || mOtherUrl.equals("") || mDbName == null || mDbName.equals("")) {
                        Toast.makeText(LoginActivity.this, "Please set the server configuration.", Toast.LENGTH_LONG).show();
                    } else {
                        // The "login" tag given here is the type that onResultShow and
                        // onResultError compare against.
                        new LoginAsynTask(this, this, "login", mUsername, mPassword).execute();
                    }
                } else {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_configure:
                storeConfigData();
                break;
        }
    }

    /**
     * Checks only that IP, port and database name are not empty. Their format is not checked
     * before the password prompt.
     */
    private void storeConfigData() {
        String ip = mEtIpAddress.getText().toString();
        String port = mEtPort.getText().toString();
        mDbName = mEtDbName.getText().toString();

        if (ip.equals("") || port.equals("") || mDbName.equals("")) {
            Snackbar.make(mCoordinatorLayout, R.string.missing_fields, Snackbar.LENGTH_LONG).show();
        } else {
            askForPassword(ip, port);
        }
    }

    /**
     * Shows a single-line password prompt. configurationSuccess runs only when the text equals the
     * admin_user string resource. Any other text, or Cancel, closes the dialog with no message and
     * saves nothing.
     */
    public void askForPassword(final String ip, final String port) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        edittext.setSingleLine();
        edittext.setMaxLines(1);
        builder.setTitle(R.string.enter_password);

        builder.setView(edittext);
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String password = edittext.getText().toString();
                if (password.equals(getString(R.string.admin_user)))
                    configurationSuccess(ip, port);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();
    }

    public void configurationSuccess(String ip, String port) {
        AppPreferences.getInstance(LoginActivity.this).setLogUrl("http://" + ip + ":" + port);
        AppPreferences.getInstance(LoginActivity.this).setLoginUrl("http://" + ip + ":" + port + "/xmlrpc/common");
        AppPreferences.getInstance(LoginActivity.this).setOtherUrl("http://" + ip + ":" + port + "/xmlrpc/object");
        AppPreferences.getInstance(LoginActivity.this).setDbUrl("http://" + ip + ":" + port + "/xmlrpc/db");
        AppPreferences.getInstance(LoginActivity.this).setDb(mDbName);
        // Once the values are saved, the form is cleared and the panel collapsed, so the inputs
        // are not kept on screen.
        this.mEtIpAddress.setText("");
        this.mEtPort.setText("");
        this.mEtDbName.setText("");
        Toast.makeText(this, R.string.config_success, Toast.LENGTH_SHORT).show();
        mCbConfig.setChecked(false);
        mLlConfig.setVisibility(View.GONE);
    }

    /**
     * This screen does nothing with list-shaped results.
     */
    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> arrayList, String type) {

    }

    @Override
    public void onResultShow(String type, String result) {
        if (type.equals("login")) {
            // The result is trimmed and read as an int user id. Example: " 7 " gives 7, stored as
            // "7". A negative value counts as a rejected login and leaves the screen unchanged
            // with no message.
            int code = Integer.parseInt(result.trim());
            if (code >= 0) {
                AppPreferences.getInstance(this).setUserEmail(mUsername);
                AppPreferences.getInstance(this).setUserId("" + code);
                AppPreferences.getInstance(this).setUserPassword("" + mPassword);
                AppPreferences.getInstance(this).setLoginTime(System.currentTimeMillis());
                Toast.makeText(this, "User successfully login", Toast.LENGTH_SHORT).show();
                // The warehouse fetch starts only while the activity is not finishing, so no
                // request begins for a screen that is closing.
                if (!isFinishing())
                    new WarehouseAsynTask(this, this, "warehouseData").execute();
            }
        } else if (type.equals("warehouseData")) {
            // The warehouse response is passed to saveData as raw JSON text.
            saveData(result);
        }
    }

    @Override
    public void onResultError(String type) {
        // Only the "login" type gets a retry dialog. Errors for any other type are ignored here.
        if (type.equals("login")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("PickList");
            builder.setMessage("Login Failed,Do you want to retry?");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The retry sends the stored mUsername and mPassword, not whatever the fields
                    // contain now.
                    new LoginAsynTask(LoginActivity.this, LoginActivity.this, "login", mUsername, mPassword).execute();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Expects JSON whose "status" string is "1" and whose "maindata" array holds objects with
     * warehouse_id, name and store_ref_id. On success it rewrites the stored warehouse rows and
     * replaces this screen with WarehouseActivity.
     */
    public void saveData(String loginStr) {
        JSONObject jObj;
        try {
            jObj = new JSONObject(loginStr);
            boolean status = jObj.getString("status").equals("1");
            if (status) {
                JSONArray array = jObj.getJSONArray("maindata");
                db.Open();
                // The clearing call runs once, before any insert, inside the same Open/close span
                // as the inserts.
                db.clearDeliveryTable();
                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("warehouse_id", object.getString("warehouse_id"));
                    values.put("name", object.getString("name"));
                    values.put("store_ref_id", object.getString("store_ref_id"));
                    // If a single row fails to insert, its stack trace is printed and the
                    // remaining rows are still inserted.
                    try {
                        db.insertIntoTable("warehouse", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                db.close();
                startActivity(new Intent(LoginActivity.this, WarehouseActivity.class));
                finish();
            } else
                Toast.makeText(this, R.string.error_occured, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // A missing key or malformed JSON ends up here. The database is closed, the error
            // toast is shown and the user stays on the login screen.
            e.printStackTrace();
            db.close();
            Toast.makeText(this, R.string.error_occured, Toast.LENGTH_SHORT).show();
        }
    }
}
