/*
 * Lists the delivery tours for the stored warehouse and lets the driver pick one. Opening the
 * screen sends a get_tour_data request, and onResultShow parses the reply with Gson into the model
 * field, stores the two logging flags, sorts tours by cut-off time, checks the installed app
 * version, and shows either the list or an empty state by status code. Tapping a row reads the
 * model by position and opens a confirm dialog, and confirming sends set_tour_data for that tour.
 * A status "1" reply clears the local delivery table and opens RouteActivity. The model field is
 * shared state: it is null until the first reply arrives.
 */
package com.selsarel.delivery.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selsarel.delivery.Adapters.ToursAdapter;
import com.selsarel.delivery.AsyncTask.SendObjectAsynTask;
import com.selsarel.delivery.CustomView.RecyclerItemClickListener;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.Models.TourData;
import com.selsarel.delivery.Models.ToursModel;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Services.LocusLocationService;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Constants.ConnectionStatus;
import com.selsarel.delivery.Utilities.MyLog;
import com.selsarel.delivery.Utilities.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TourActivity extends BaseActivity implements ResponseServer, View.OnClickListener {

    private TextView mTvTitle, mTvDriverCode;
    private ImageView mIvRefresh;
    private LinearLayout mNoTours;
    /**
     * Tour last tapped in the list, taken from model.maindata by row position.
     */
    private TourData mData;
    private String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ToursAdapter adapter;
    /**
     * Latest parsed tour reply; stays null until the first getTourData response, so an early tap
     * fails and is caught as a refresh prompt.
     */
    ToursModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        init();
        // Location logging is stopped whenever this screen is created.
        stopService(new Intent(getApplicationContext(), LocusLocationService.class));
    }

    private void init() {
        mIvRefresh = (ImageView) findViewById(R.id.iv_refresh);
        mIvRefresh.setOnClickListener(this);
        mNoTours = (LinearLayout) findViewById(R.id.ll_no_tours);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mTvTitle = (TextView) findViewById(R.id.tv_driver_name);
        mTvDriverCode = (TextView) findViewById(R.id.tv_driver_code);
        mTvTitle.setText(AppPreferences.getInstance(this).getUserEmail());
        mTvDriverCode.setText(AppPreferences.getInstance(this).getDriverCode());
        recyclerView = (RecyclerView) findViewById(R.id.rv_tours);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The request is asynchronous; the adapter is set later in onResultShow, and the touch
        // listener below is registered right away.
        getTours();
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                try {
                    // Positions match because maindata is sorted in place before the adapter is
                    // built from that same list; a null model or stale index lands in the catch.
                    mData = model.maindata.get(position);
                    showPickupTourDialog(mData);
                } catch (Exception e) {
                    Toast.makeText(TourActivity.this, R.string.please_refresh, Toast.LENGTH_LONG).show();
                }
            }
        }));
    }

    private void getTours() {
        if (Utility.isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // If the stored warehouse id is not numeric, parseInt throws here, neither key is
                // added, and the request is still sent with an empty object.
                jsonObject.put("warehouse_id", Integer.parseInt(AppPreferences.getInstance(this).getWarehouseId()));
                jsonObject.put("app_device_id", Utility.getDeviceId(this));
            } catch (Exception e) {
                MyLog.e(TAG, e);
                e.printStackTrace();
            }
            // The tag "getTourData" given here is the string onResultShow branches on.
            new SendObjectAsynTask(this, this, "getTourData", "order.route", "get_tour_data", jsonObject.toString()).execute();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the chosen tour's id together with the warehouse and device ids; the reply arrives
     * under the tag "set_tour_data".
     */
    private void getTourData(int id) {
        if (Utility.isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("warehouse_id", Integer.parseInt(AppPreferences.getInstance(this).getWarehouseId()));
                jsonObject.put("locus_tour_id", id);
                jsonObject.put("app_device_id", Utility.getDeviceId(this));
            } catch (Exception e) {
                MyLog.e(TAG, e);
                e.printStackTrace();
            }
            new SendObjectAsynTask(this, this, "set_tour_data", "order.route", "set_tour_data", jsonObject.toString()).execute();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                getTours();
                break;
        }
    }

    @Override
    public void onResultShow(String tag, String response) {
        // Branches on the tag string only; a tag matching neither branch does nothing.
        if (tag.equals("getTourData")) {
            Log.d("tours response", response);
            try {
                Gson gson = new Gson();
                model = gson.fromJson(response, ToursModel.class);
                // Both logging flags from the reply are kept in preferences for other parts of the
                // app to read.
                AppPreferences.getInstance(this).setLocusEnabled(model.is_locus_log_active);
                AppPreferences.getInstance(this).setLocationEnabled(model.is_locus_location_log_active);

                try{
                    // The list is sorted in place by cut-off time. A value printed as "9.5"
                    // becomes "9:5", which parses as 09:05 and sorts before "14.3", parsed as
                    // 14:03.
                    Collections.sort(model.maindata, new Comparator<TourData>() {
                        @Override
                        public int compare(TourData lhs, TourData rhs) {
                            String time1 = String.valueOf(lhs.tour_cut_off_time).replace(".", ":");
                            String time2 = String.valueOf(rhs.tour_cut_off_time).replace(".", ":");
                            try {
                                // Get Date objects out of the string
                                DateFormat format =new SimpleDateFormat("HH:mm");
                                Date d1 = format.parse(time1);
                                Date d2 = format.parse(time2);
                                return(d1.compareTo(d2));

                            } catch (ParseException e) {
                                MyLog.e(TAG, e);
                            }
                            // If either time fails to parse, the two tours count as equal and keep
                            // no defined order.
                            return 0;
                        }
                    });
                }catch (Exception e){
                    MyLog.e(TAG, e);
                }

                // A null version list skips the check. Otherwise the installed versionName must
                // equal one entry, ignoring case, or the blocking dialog is shown.
                if (model.version != null) {
                    // A lookup failure here jumps to the outer catch, so the status handling below
                    // is skipped for this reply.
                    PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    boolean is_bodyfound = false;
                    for (int j = 0; j < model.version.size(); j++) {
                        if (version.equalsIgnoreCase(model.version.get(j).toString())) {
                            is_bodyfound = true;
                            break;
                        }
                    }
                    if (!is_bodyfound) {
                        // The dialog does not stop this method; the status handling below still
                        // fills the list behind it.
                        showVersionDialog(version, model.version);
                    }
                }
                // Status 0 and 2, or status 1 with an empty list, show the empty state and drop
                // the tours shown before. Status 3 means the delivery boy is unknown, 5 shows the
                // route dialog, and other codes change nothing.
                if (model.status == ConnectionStatus.CONNECTION_STATUS_ZERO) {
                    mNoTours.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(null);
                } else if (model.status == ConnectionStatus.CONNECTION_STATUS_ONE) {
                    if (model.maindata.size() > 0) {
                        mNoTours.setVisibility(View.GONE);
                        adapter = new ToursAdapter(model.maindata);
                        recyclerView.setAdapter(adapter);
                    } else {
                        mNoTours.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(null);
                    }
                } else if (model.status == ConnectionStatus.CONNECTION_STATUS_TWO) {
                    mNoTours.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(null);
                } else if (model.status == ConnectionStatus.CONNECTION_STATUS_THREE) {
                    Toast.makeText(this, getString(R.string.delivery_boy_not_exists), Toast.LENGTH_SHORT).show();
                } else if (model.status == ConnectionStatus.CONNECTION_STATUS_FIVE){

                    try{
                        Utility.showRouteDialog(this, model.route_name);
                    }catch(Exception e){
                        MyLog.e(TAG, e);
                    }

                }
            } catch (Exception e) {
                MyLog.e(TAG, e);
                e.printStackTrace();
            }

        } else if (tag.equals("set_tour_data")) {
            Log.d("tour detail response", response);
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("0")) {
                    Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                } else if (json.getString("status").equals("1")) {
                    // Stored deliveries are wiped before RouteActivity opens, so it starts from an
                    // empty table for the newly assigned tour.
                    DbHandler handler = new DbHandler(this);
                    handler.Open();
                    handler.clearDeliveryTable();
                    handler.close();
                    Intent intent = new Intent(this, RouteActivity.class);
                    // RouteActivity receives "TourActivity" under the "from" key.
                    intent.putExtra("from", TourActivity.class.getSimpleName());
                    startActivity(intent);
                } else if (json.getString("status").equals("2")) {
                    Toast.makeText(this, R.string.assigned_to_other, Toast.LENGTH_LONG).show();
                } else if (json.getString("status").equals("3")) {
                    Toast.makeText(this, getString(R.string.delivery_boy_not_exists), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                MyLog.e(LOG_TAG, e);
            }
        }

    }


    /**
     * Non-cancelable; its only button finishes this activity. The loop keeps the last list entry,
     * so for ["1.0", "1.2"] the message names 1.2, and an empty list leaves the text "null".
     */
    private void showVersionDialog(String version, List<String> list) {
        String supportedVersion = null;
        for (int k = 0; k < list.size(); k++) {
            supportedVersion = list.get(k).toString();
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.app_expired_title);
        alertDialog.setMessage(getString(R.string.version_message1) + version + getString(R.string.version_message2) + supportedVersion + ".");
        alertDialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> list, String tag) {

    }

    @Override
    public void onResultError(String error) {
        // Every request error shows the no-internet message, whatever the actual cause.
        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow takes the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dropping the adapter recycles the tour cards, which stops their countdowns.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Non-cancelable dialog showing the tour name. Only OK sends a request; Cancel just closes it.
     */
    public void showPickupTourDialog(final TourData mData) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_tour);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(mData.tour_name);

        Button btn_done = (Button) dialog.findViewById(R.id.btn_ok);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tour id is saved before the request, so it stays stored even when there is
                // no network or the server refuses the tour.
                AppPreferences.getInstance(TourActivity.this).setLocusTourId(String.valueOf(mData.locus_tour_id));
                try {
                    getTourData(mData.locus_tour_id);
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
