/*
 * Lets a driver pick their warehouse by scanning or typing its store code, checks the code against
 * the warehouse rows held in DbHandler, and then fetches a driver code from the server before
 * opening MainActivity. Typed input goes through a 1.5 second timer whose check runs on the UI
 * thread, while camera scans come back through onActivityResult. Both paths store the matched name
 * and warehouse_id in AppPreferences and show the Next layout. The Next button and the online
 * checkbox each send a SendObjectAsynTask request, and their replies come back to onResultShow,
 * told apart by tag.
 */
package com.selsarel.delivery.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.selsarel.delivery.AsyncTask.SendObjectAsynTask;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.MyLog;
import com.selsarel.delivery.Utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the ResponseServer callback, so both server requests
 * report back to onResultShow in this class.
 */
public class WarehouseActivity extends AppCompatActivity implements View.OnClickListener, ResponseServer {
    private Toolbar toolbar;
    private TextView mTvStoreName;
    private LinearLayout mLayoutNext, mLayoutNoScan;
    private ImageButton mBtnScanCode;
    private Button mButtonNext;
    private IntentIntegrator integrator;
    private EditText mEtCode;
    private DbHandler db;
    CheckBox cbOnline;
    /**
     * Set by the timer task just before it posts the check; the UI runnable tests it together with
     * the field text and clears it on both branches.
     */
    boolean isScanned = false;
    /**
     * Gate for the typed-code timer: true lets the next text change start a check, and false makes
     * further changes wait until that check has finished.
     */
    private boolean isRun = true;
    private ImageView mIvCall;
    /**
     * Milliseconds between the first text change and the lookup; characters entered within that
     * window are read together when the check runs.
     */
    private final long DELAY = 1500;
    private Timer timer;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Status asked for in the last callStatusApi call, kept until the change_delivery_boy_status
     * reply decides whether to save it.
     */
    private String mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.scan_store_code);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // db object
        db = new DbHandler(this);

        init();
    }

    private void init() {
        cbOnline = findViewById(R.id.cb_online);
        // The saved status is compared ignoring case; any value other than online leaves the box
        // unchecked with the text from its layout.
        if (AppPreferences.getInstance(WarehouseActivity.this).getDBStatus().equalsIgnoreCase("online")) {
            cbOnline.setChecked(true);
            cbOnline.setText("online");
        }

        // The listener is attached after the initial setChecked, so restoring the saved state
        // sends no status request; each later toggle does.
        cbOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callStatusApi(isChecked);
            }
        });

        mTvStoreName = findViewById(R.id.tv_store_name);
        mLayoutNext = findViewById(R.id.layout_next);
        mLayoutNoScan = findViewById(R.id.layout_no_scan);
        mIvCall = findViewById(R.id.iv_call);
        mIvCall.setOnClickListener(this);

        mButtonNext = findViewById(R.id.btn_next);

        mEtCode = findViewById(R.id.et_code);
        mBtnScanCode = findViewById(R.id.ib_codescan);
        mBtnScanCode.setOnClickListener(this);

        //Initialize Intent integator
        integrator = new IntentIntegrator(WarehouseActivity.this);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("Scan Code");

        // Created here so that the first afterTextChanged has a timer to cancel; onDestroy cancels
        // whichever timer is current.
        timer = new Timer();
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Only the first change after a finished check starts a timer; characters arriving
                // during the delay are read from the same Editable when the task runs. Example: a
                // scanner types 8 characters in 200 ms, and a single lookup reads all 8 at 1500
                // ms.
                if (isRun) {
                    // The previous timer has run its check, so its thread is ended first.
                    timer.cancel();
                    timer = new Timer();
                    isRun = false;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Log.d("Barcode timer in run", editable.toString());
                            isScanned = true;
                            // Timer tasks run on the timer's own thread, so the lookup and the
                            // view changes are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void run() {
                                    String strCode = editable.toString();
                                    // An empty field, such as the one left by the clear below,
                                    // skips the lookup and just reopens the gate.
                                    if (isScanned && !strCode.equals("")) {
                                        ArrayList<HashMap<String, String>> list = db.getWarehouseData();
                                        boolean isFound = false;
                                        for (int i = 0; i < list.size(); i++) {
                                            // The first row whose store_ref_id equals the text is
                                            // used: its name and warehouse_id are saved, the Next
                                            // layout is shown, and the loop stops.
                                            if (list.get(i).get("store_ref_id").equals(editable.toString())) {
                                                isFound = true;
                                                mEtCode.setText(editable.toString());
                                                mTvStoreName.setVisibility(View.VISIBLE);
                                                mTvStoreName.setText(list.get(i).get("name"));
                                                AppPreferences.getInstance(WarehouseActivity.this)
                                                        .setWarehouseName(list.get(i).get("name"));
                                                AppPreferences.getInstance(WarehouseActivity.this)
                                                        .setWarehouseId(list.get(i).get("warehouse_id"));

                                                mLayoutNext.setVisibility(View.VISIBLE);
                                                mLayoutNoScan.setVisibility(View.GONE);
                                                break;
                                            }
                                        }
                                        // no dialog when there is no warehouse data to compare against
                                        if (!isFound && !list.isEmpty()) {
                                            showWrongScanDialog(WarehouseActivity.this);
                                        }
                                        // Both setText calls in this runnable fire
                                        // afterTextChanged again, but isRun is still false at that
                                        // moment, so no new timer starts; the gate reopens only
                                        // two lines later. The field ends up empty after every
                                        // check, matched or not.
                                        mEtCode.setText("");
                                        isScanned = false;
                                        isRun = true;
                                    } else {
                                        isScanned = false;
                                        isRun = true;
                                    }
                                }
                            });
                        }
                    }, DELAY);
                }
            }
        });

        mButtonNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_codescan:
                // The scanner's result comes back through onActivityResult.
                integrator.initiateScan();
                break;
            case R.id.btn_next:
                // A request needs both a connection and a saved status other than offline;
                // otherwise only a toast is shown and nothing is sent.
                if (Utility.isNetworkConnected(this)) {
                    if (AppPreferences.getInstance(this).getDBStatus().equalsIgnoreCase("offline")) {
                        Toast.makeText(this, R.string.mark_online, Toast.LENGTH_LONG).show();
                    } else {
                        // If a put fails, the error is logged and the request still goes out with
                        // whatever fields were added.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("warehouse_id", AppPreferences.getInstance(this).getWarehouseId());
                            object.put("app_device_id", Utility.getDeviceId(this));
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyLog.e(TAG, e);
                        }
                        // The driverCode tag sends the reply to the first branch of onResultShow.
                        SendObjectAsynTask task = new SendObjectAsynTask(this, this, "driverCode",
                                "delivery.boy",
                                "get_delivery_boy_code", object.toString());
                        task.execute();
                    }
                } else {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.iv_call:
                Utility.callHelpline(this, getString(R.string.helpline_number));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, and those
        // are passed on to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = result.getContents();
            if (contents == null) {
                Toast.makeText(WarehouseActivity.this, "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                ArrayList<HashMap<String, String>> list = db.getWarehouseData();
                // This loop has no break and shows no dialog: every matching row is applied in
                // turn, so the last match's name and warehouse_id stay saved, and an unknown code
                // leaves the screen as it was.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get("store_ref_id").equals(result.getContents())) {
                        // Setting the field fires the text watcher, so when no typed check is
                        // pending, a timer starts that runs the same lookup on this code 1.5
                        // seconds later and then clears the field.
                        mEtCode.setText(result.getContents());
                        mTvStoreName.setVisibility(View.VISIBLE);
                        // This path puts the welcome text before the name, while the typed path
                        // shows the name alone.
                        mTvStoreName.setText(getString(R.string.welcome_you_are_at) + list.get(i).get("name"));

                        AppPreferences.getInstance(this).setWarehouseName(list.get(i).get("name"));
                        AppPreferences.getInstance(this).setWarehouseId(list.get(i).get("warehouse_id"));
                        mLayoutNext.setVisibility(View.VISIBLE);
                        mLayoutNoScan.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * List results are not used by this screen.
     */
    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> arrayList, String tag) {

    }

    @Override
    public void onResultShow(String tag, String response) {
        if (tag.equals("driverCode")) {
            Log.d("driver response", response);
            try {
                JSONObject object = new JSONObject(response);
                // getString throws on a missing key. Values stored before that key stay saved, and
                // the error is logged and shown.
                if (object.getString("status").equals("1")) {
                    // On status 1 the driver code and the locus settings are saved before
                    // MainActivity opens, and finish removes this screen from the back stack.
                    AppPreferences.getInstance(this).setDriverCode(object.getString("code"));
                    AppPreferences.getInstance(this).setLocusUrl(object.getString("locus_url"));
                    AppPreferences.getInstance(this).setLocusKey(object.getString("locus_key"));
                    AppPreferences.getInstance(this).setLocusUserId(object.getString("locus_user_id"));
                    AppPreferences.getInstance(this).setVehicleSkill(object.getString("vehicle_skill"));
                    startActivity(new Intent(WarehouseActivity.this, MainActivity.class));
                    finish();
                } else if (object.getString("status").equals("0")) {
                    Toast.makeText(this, R.string.error_occured, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.error_occured, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                MyLog.e(TAG, e);
                Toast.makeText(this, R.string.error_occured, Toast.LENGTH_LONG).show();
            }
        } else if (tag.equalsIgnoreCase("change_delivery_boy_status")) {
            try {
                JSONObject object = new JSONObject(response);
                // The saved status and the checkbox label change only on status 1; statuses 0 and
                // 2 show a toast and leave the preference as it was.
                if (object.getString("status").equals("0")) {
                    Toast.makeText(this, getString(R.string.error_updating_status), Toast.LENGTH_SHORT).show();
                } else if (object.getString("status").equals("1")) {
                    AppPreferences.getInstance(this).setDBStatus(mStatus);
                    cbOnline.setText(mStatus);
                    Toast.makeText(this, getString(R.string.status_updated_success), Toast.LENGTH_SHORT).show();
                } else if (object.getString("status").equals("2")) {
                    Toast.makeText(this, getString(R.string.invalid_user), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResultError(String tag) {
        // Every failed request gets the same toast, whatever its tag.
        Toast.makeText(this, R.string.error_occured, Toast.LENGTH_LONG).show();
    }

    /**
     * Back presses are consumed without calling super, so this screen does not close on back.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending check from posting to the UI after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The dialog cannot be closed by back or by tapping outside; OK dismisses it and returns focus
     * to the code field for the next scan.
     */
    public void showWrongScanDialog(Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.wrong_barcode_dialog);
        Button btnOk = dialog.findViewById(R.id.btn_barcode_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mEtCode.requestFocus();
            }
        });
        dialog.show();
    }

    private void callStatusApi(boolean status) {
        // With no connection, no request is sent and mStatus keeps its previous value.
        if (Utility.isNetworkConnected(this)) {
            if (status) {
                // mStatus is set before sending, so the reply handler knows which status was
                // requested.
                mStatus = "online";
            } else
                mStatus = "offline";
            JSONObject object = new JSONObject();
            try {
                object.put("store_status", mStatus);
                object.put("app_device_id", Utility.getDeviceId(this));
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.e(TAG, e);
            }
            SendObjectAsynTask task = new SendObjectAsynTask(this, this, "change_delivery_boy_status",
                    "delivery.boy",
                    "change_delivery_boy_status", object.toString());
            task.execute();
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }
}
