/*
 * Shows the driver's route orders from the local database and keeps the lock icon, the complete
 * button and each order's Pending marker in step with the stored statuses. These are refreshed on
 * every resume and whenever the adapter reports a change. Once every order has a final status and
 * the driver confirms, createJsonObject builds the route result from the database and
 * SendObjectAsynTask sends it. The server's answer returns through onResultShow. A success status
 * clears the picked flag and replaces this screen with RouteActivity.
 */
package com.selsarel.delivery.Activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selsarel.delivery.Adapters.OrderListAdapter;
import com.selsarel.delivery.AsyncTask.SendObjectAsynTask;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.OnLockChange;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.Models.CompleteOrdersModel;
import com.selsarel.delivery.Models.Maindatum;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Constants;
import com.selsarel.delivery.Utilities.MyLog;
import com.selsarel.delivery.Utilities.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It passes itself to OrderListAdapter and SendObjectAsynTask, so clicks, server responses and the
 * OnLockChange calls onLock and onChange all land in this one instance.
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener,ResponseServer,OnLockChange {

    /**
     * Request code matched in onActivityResult, where a cancelled result re-issues the location
     * request.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private Button mButtonComplete;
    /**
     * Assigned only in init, so showMap reads the orders as they were loaded at creation, while
     * enableCompleteButton works from a fresh database read.
     */
    private ArrayList<Order_info> mOrderList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private OrderListAdapter mAdapter;
    private TextView mTvDriverCode;
    private TextView mTvDriverName;
    private DbHandler db;
    /**
     * Re-read from the database on each createJsonObject call, which takes order_route_id from it.
     */
    private Maindatum mMaindata;
    private String TAG = this.getClass().getSimpleName();
    private ImageView mIvUnlockList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        init();
    }

    private void init() {
        mIvUnlockList = (ImageView) findViewById(R.id.iv_unlock);
        mIvUnlockList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is selected only while the list is locked, so taps on an unlocked icon
                // do nothing, and unlocking needs confirmation.
                if(mIvUnlockList.isSelected()){
                    showUnlockDialog();
                }
            }
        });
        // Marks in preferences that the orders are picked; manageRoutes clears this once the
        // server accepts the route.
        AppPreferences.getInstance(this).setIsPicked(true);
        db = new DbHandler(OrderListActivity.this);
        mOrderList = db.getAllOrders();
        db.close();
        mButtonComplete = (Button) findViewById(R.id.btn_complete);
        mTvDriverCode = (TextView) findViewById(R.id.tv_driver_code);
        mTvDriverName = (TextView) findViewById(R.id.tv_driver_name);
        mTvDriverName.setText(AppPreferences.getInstance(this).getUserEmail());
        mTvDriverCode.setText(AppPreferences.getInstance(this).getDriverCode());
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_orders);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new OrderListAdapter(this, mOrderList,this);
        mRecyclerView.setAdapter(mAdapter);
        ImageView imgMap = (ImageView) findViewById(R.id.iv_map);
        imgMap.setOnClickListener(this);
        // Marks the next unstarted order as Pending before the list is first shown.
        updateLocusStatus(mOrderList);

    }

    private void showUnlockDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.unlock_list);
        dialog.setMessage(R.string.are_you_sure);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clears the icon state and the adapter lock together, matching the pairing
                // handleLock and onLock keep.
                mIvUnlockList.setSelected(false);
                mAdapter.setLock(false);
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * The list-based callback does nothing; this screen's responses are handled in
     * onResultShow(String, String).
     */
    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> result, String type) {

    }



    @Override
    public void onClick(View v) {

        switch(v.getId()){
            // This button's listener is attached only by enableCompleteButton when every order is
            // finished, so this case runs only then.
            case R.id.btn_complete:
                if(Utility.isNetworkConnected(OrderListActivity.this)){
                    showCompleteOrderDialog();
                }else{
                    Toast.makeText(OrderListActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.iv_map:
                showMap();
                break;

        }

    }

    private void showMap() {
        try {
            // Appends each order as a destination followed by "+to:", e.g. two orders give
            // daddr=lat1, lon1+to:lat2, lon2+to:; a non-numeric coordinate throws
            // NumberFormatException, which is caught so the map is not opened, and with no orders
            // daddr stays empty.
            String geoUri = "http://maps.google.com/maps?daddr=";
            if(mOrderList.size()>0){
                for(int i = 0;i<mOrderList.size();i++){
                    geoUri = geoUri+ Float.parseFloat(mOrderList.get(i).latitude)
                             +", " +Float.parseFloat(mOrderList.get(i).longitude)+"+to:";
                }
            }
            Uri gmmIntentUri = Uri.parse(geoUri);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void showCompleteOrderDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.complete_orders);
        dialog.setMessage(R.string.complete_order_msg);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sending starts before the dialog closes; the answer arrives later in
                // onResultShow or onResultError.
                completeOrderApi();
                dialog.cancel();
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    private void completeOrderApi() {

        String data = createJsonObject();
        Log.d("complete orders data", data);
        // Connectivity is checked again at confirm time, since it can change while the dialog is
        // open.
        if (Utility.isNetworkConnected(OrderListActivity.this)) {
            // onResultShow acts only on the type set_route_for_delivery, the same string passed
            // here.
            new SendObjectAsynTask(OrderListActivity.this, this, "set_route_for_delivery",
                    "order.route", "set_route_for_delivery", data).execute();
        } else {
            Toast.makeText(OrderListActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the payload from the database rather than the adapter, copying only the listed fields
     * of each order into a new Order_info and attaching only products with a removed quantity
     * above zero.
     */
    private String createJsonObject() {

        mMaindata = db.getMaindata();
        CompleteOrdersModel mParent = new CompleteOrdersModel();

        // Both ids are stored as strings in preferences; a non-numeric value throws
        // NumberFormatException before anything is sent.
        mParent.warehouse_id = Integer.parseInt(AppPreferences.getInstance(this).getWarehouseId());
        mParent.delivery_route_ref_id = Integer.parseInt(AppPreferences.getInstance(this).getDeliveryRefId());
        mParent.order_route_id = mMaindata.order_route_id;
        List<Order_info> orderList = db.getAllOrders();
        ArrayList<Order_info> mTempOrder = new ArrayList<>();
        for (int j = 0; j < orderList.size(); j++) {
            Order_info mOrderInfo = new Order_info();
            mOrderInfo.order_route_line_id = orderList.get(j).order_route_line_id;
            mOrderInfo.sale_order_id = orderList.get(j).sale_order_id;
            mOrderInfo.status = orderList.get(j).status;
            mOrderInfo.cod = orderList.get(j).cod;
            mOrderInfo.sodexo = orderList.get(j).sodexo;
            mOrderInfo.ticket = orderList.get(j).ticket;
            // Keeps characters 0-9 and 11-18 of the completion time with a space between, dropping
            // the separator at index 10 and anything after index 18; a stored time shorter than 19
            // characters makes substring throw.
            mOrderInfo.delivery_end_datatime = orderList.get(j).customer_completed_time.substring(0, 10) + " " +
                    orderList.get(j).customer_completed_time.substring(11, 19);
            mOrderInfo.delivery_lat =  orderList.get(j).delivery_lat;
            mOrderInfo.delivery_lon =  orderList.get(j).delivery_lon;
            mOrderInfo.signature = orderList.get(j).signature;
            List<Product_info> mProdList = db.getProductsByOrderId(String.valueOf(orderList.get(j).order_id));
            for (int i = 0; i < mProdList.size(); i++) {
                // Fully delivered lines are left out of the payload.
                if (mProdList.get(i).removed_item > 0) {
                    Product_info mProductInfo = new Product_info();
                    mProductInfo.invoice_line_id = mProdList.get(i).invoice_line_id;
                    mProductInfo.product_id = mProdList.get(i).product_id;
                    mProductInfo.total_qty = Math.round(mProdList.get(i).quantity);
                    // Quantities are rounded before subtracting, e.g. quantity 5 with 2 removed
                    // sends total 5, delivered 3, return 2.
                    mProductInfo.delivered_qty = Math.round(mProdList.get(i).quantity) - Math.round(mProdList.get(i).removed_item);
                    mProductInfo.return_qty = Math.round(mProdList.get(i).removed_item);
                    // A removed_item that passed the check above but is below 0.5 rounds to 0
                    // here, so discount_amount is sent instead of new_discount_amt.
                    if(Math.round(mProdList.get(i).removed_item)>0){
                        mProductInfo.new_discount_amt = mProdList.get(i).new_discount_amt;
                    }else
                        mProductInfo.new_discount_amt = mProdList.get(i).discount_amount;
                    try {
                        // reason_id is a comma list with optional spaces, e.g. "3, 7" yields 3 and
                        // 7; a parse error or null reason_id is swallowed, keeping any ids already
                        // added.
                        List<String> reasonModels = Arrays.asList(mProdList.get(i).reason_id.split("\\s*,\\s*"));
                        for(int k=0; k<reasonModels.size(); k++){
                            mProductInfo.reason_id_list.add(Integer.parseInt(reasonModels.get(k)));
                        }
                    }catch (Exception e){

                    }
                    mOrderInfo.product_info.add(mProductInfo);
                }
            }
            mTempOrder.add(mOrderInfo);
        }

        mParent.order_info = mTempOrder;
        // No exclusion strategies are given, so this acts like a default Gson, which omits null
        // fields.
        Gson mGson = new GsonBuilder().setExclusionStrategies().create();
        String json = mGson.toJson(mParent);
        return json;

    }

    @Override
    public void onResultShow(String type, String jsonString) {

        if (type.equals("set_route_for_delivery")) {
            try {

                JSONObject jsonObject = new JSONObject(jsonString);
                // Status "0" is a failure, "1" a success and any other value a data mismatch; a
                // missing status key or invalid JSON only gets logged.
                if (jsonObject.getString("status").equals("0")) {
                    Toast.makeText(OrderListActivity.this, getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                } else if (jsonObject.getString("status").equals("1")) {
                    manageRoutes();
                }else{
                    Toast.makeText(OrderListActivity.this, getString(R.string.data_not_matching), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                MyLog.e(TAG, e);
                e.printStackTrace();
            }
        }

    }

    private void manageRoutes() {
        // Clears the picked flag set in init, then opens RouteActivity with a "from" extra naming
        // this screen and finishes this one.
        AppPreferences.getInstance(this).setIsPicked(false);
        Intent intent = new Intent(OrderListActivity.this, RouteActivity.class);
        intent.putExtra("from", OrderListActivity.class.getSimpleName());
        startActivity(intent);
        finish();
    }

    @Override
    public void onResultError(String result) {
        // Every error is shown as a no-internet message, whatever its text.
        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // enableCompleteButton reloads the orders, moves the Pending marker and updates the
        // adapter, and only then does handleLock read the database for the lock state.
        enableCompleteButton();
        checkForGpsNNet(this);
        handleLock();
    }

    @Override
    protected void onDestroy() {
        // Dropping the adapter recycles the cards, which stops their countdowns.
        mRecyclerView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Locks when any order has an empty status and picked equal to YES (case-insensitive);
     * otherwise it unlocks, so on each resume it overrides a dialog unlock while such an order
     * remains.
     */
    private void handleLock() {
        ArrayList<Order_info> orderList = db.getAllOrders();
        boolean isLock = false;
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).status.equals("") && orderList.get(i).picked.equalsIgnoreCase(
                    Constants.GlobalConst.YES)) {
                isLock = true;
            }
        }
        if (isLock) {
            mIvUnlockList.setSelected(true);
            mAdapter.setLock(true);
        } else{
            mIvUnlockList.setSelected(false);
            mAdapter.setLock(false);
        }
    }

    /**
     * isComplete stays true only if every status is delivered, fully_return or partially_return in
     * any case; the first other status breaks with false, and an empty list leaves it false.
     */
    private void enableCompleteButton() {
        ArrayList<Order_info> orderList = db.getAllOrders();
        boolean isComplete = false;
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).status.equalsIgnoreCase("delivered") ||
                    orderList.get(i).status.equalsIgnoreCase("fully_return") || orderList.get(i).status.equalsIgnoreCase("partially_return")) {
                isComplete = true;
            }
            else {
                isComplete = false;
                break;
            }

        }
        if (isComplete) {
            mButtonComplete.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_ripple_button));
            mButtonComplete.setOnClickListener(this);
        } else
            mButtonComplete.setBackgroundColor(getResources().getColor(R.color.app_half_orange));
        // The fresh list goes both to the Pending update and to the adapter, so both work from the
        // same rows.
        updateLocusStatus(orderList);
        mAdapter.update(orderList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChange() {
        // Runs the full refresh whenever an OnLockChange caller reports a change.
        enableCompleteButton();
    }

    /**
     * Walks orders in list order: ones with both flags are skipped and a started but uncompleted
     * order stops the walk. The first order with neither flag is marked Pending with the current
     * time, and the walk stops. So with [done], [none], [none] only the second changes, and an
     * order with only a completed flag is passed over.
     */
    private void updateLocusStatus(ArrayList<Order_info> orderList) {
        for (Order_info info : orderList) {
            if(info.customer_started_flag.length() > 0 && info.customer_completed_flag.length() > 0){
                continue;
            }else if (info.customer_started_flag.length() > 0){
                break;
            }else if (info.customer_completed_flag.length() == 0){
                ContentValues cv = new ContentValues();
                cv.put("cust_started_flag", "Pending");
                cv.put("cust_started_time", Utility.getTime());
                // If the database update throws, the in-memory flags are left unchanged and the
                // error is dropped.
                try {
                    db.updateOrderTable(cv, String.valueOf(info.order_id));
                    info.customer_started_flag = "Pending";
                    info.customer_started_time = Utility.getTime();

                } catch (Exception e) {
                }
                break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                // Declining the location settings prompt raises the request again.
                case Activity.RESULT_CANCELED:
                    Utility.locationRequest(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLock(boolean isLock) {
        mIvUnlockList.setSelected(isLock);
        mAdapter.setLock(isLock);
    }
}
