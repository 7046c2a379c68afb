/*
 * Lists the warehouse's delivery routes for the driver, filtered by a bike/car switch, and lets
 * the driver claim one and download it. Each server call goes through SendObjectAsynTask with a
 * key, and the reply returns to onResultShow under that key: "routeList" for getRoutes,
 * "routeReference" for getDeliveryRoute and "setRouteReference" for setDeliveryRouteRef. A tap
 * runs the chain getDeliveryRoute, then setDeliveryRouteRef when needed, then getRoutes with the
 * reference id. A status "2" route-list reply is written into the local delivery tables and opens
 * RoutePickupActivity. MyApplication.routeList holds every route, mList holds the subset for the
 * switch, and mData and deliveryRefId carry the tapped route and its reference between requests.
 */
package com.selsarel.delivery.Activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selsarel.delivery.Adapters.RoutesAdapter;
import com.selsarel.delivery.AsyncTask.SendObjectAsynTask;
import com.selsarel.delivery.CustomView.RecyclerItemClickListener;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.Models.Bag_info;
import com.selsarel.delivery.Models.Discount_desc_rule;
import com.selsarel.delivery.Models.Maindatum;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Payment_mode_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.Models.RouteBaseItem;
import com.selsarel.delivery.Models.RouteDetailsModel;
import com.selsarel.delivery.Models.RouteListModel;
import com.selsarel.delivery.Models.Sales_return_reason;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Constants;
import com.selsarel.delivery.Utilities.MyApplication;
import com.selsarel.delivery.Utilities.MyLog;
import com.selsarel.delivery.Utilities.Utility;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to every SendObjectAsynTask as the ResponseServer, so each reply or
 * failure comes back through onResultShow or onResultError. As View.OnClickListener it handles
 * only the refresh icon.
 */
public class RouteActivity extends BaseActivity implements ResponseServer, View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RoutesAdapter adapter;
    private String TAG = getClass().getSimpleName();
    private ImageView mIvRefresh;
    private LinearLayout mNoRoutes;
    private TextView mTvTitle, mTvDriverCode;
    /**
     * Opened and closed only around the table writes of a status "2" route-list reply.
     */
    private DbHandler db;
    /**
     * Routes shown for the current switch position. It is cleared and refilled in place from
     * MyApplication.routeList.maindata on every filter, and setList hands this same list object to
     * the adapter.
     */
    private List<Maindatum> mList = new ArrayList<>();
    private Switch mSwitchDelivery;
    /**
     * The route last tapped. setDeliveryRouteRef reads its order_route_id, so a tap must have set
     * it before a routeReference reply with status "1" arrives.
     */
    private Maindatum mData;
    /**
     * Reference id from the latest routeReference reply, kept as a string so that the later
     * setRouteReference reply can pass it to getRoutes.
     */
    private String deliveryRefId;
    private ToolTipRelativeLayout toolTipRelativeLayout;
    private ToolTip mTooltip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        init();
    }

    private void init() {
        db = new DbHandler(RouteActivity.this);

        toolTipRelativeLayout = (ToolTipRelativeLayout) findViewById(R.id.tooltip);
        mTooltip = new ToolTip();

        mNoRoutes = (LinearLayout) findViewById(R.id.ll_no_routes);
        mIvRefresh = (ImageView) findViewById(R.id.iv_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.rv_routes);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwitchDelivery = (Switch) findViewById(R.id.switch_delivery);
        // Both the filtered list and the shared route list are emptied before the first request,
        // so routes left from an earlier visit are not filtered or shown.
        mList.clear();
        MyApplication.routeList.maindata.clear();
        // DELIVERY_ZERO is the same value the refresh icon sends. The reply is handled in the
        // "routeList" branch of onResultShow, which filters by the switch again.
        getRoutes(Constants.UrlConstant.DELIVERY_ZERO);

        // The switch starts from the stored vehicle skill: "bike", in any case, leaves it
        // unchecked, and any other value checks it. setChecked runs before the listener below is
        // attached, so it does not fire that listener.
        if(AppPreferences.getInstance(RouteActivity.this).getVehicleSkill().equalsIgnoreCase("bike")) {
            mSwitchDelivery.setChecked(false);
            // Filters what MyApplication.routeList.maindata holds at this moment. The route-list
            // reply refilters by the switch state when it arrives.
            for(int i = 0; i < MyApplication.routeList.maindata.size(); i++) {
                if(MyApplication.routeList.maindata.get(i).vehicle_skill.equalsIgnoreCase("bike")) {
                    mList.add(MyApplication.routeList.maindata.get(i));
                }
            }
        } else {
            mSwitchDelivery.setChecked(true);
            for(int i = 0; i < MyApplication.routeList.maindata.size(); i++) {
                if(MyApplication.routeList.maindata.get(i).vehicle_skill.equalsIgnoreCase("car")) {
                    mList.add(MyApplication.routeList.maindata.get(i));
                }
            }
        }
        setList(mList);
        // Unchecked shows only routes whose vehicle_skill is "bike" and checked shows only "car",
        // both compared ignoring case. A route with any other skill appears in neither position.
        // The tooltip is refreshed before the list is rebuilt.
        mSwitchDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mList.clear();
                // Passed the full shared list, not mList, so the tooltip counts all routes
                // whatever the switch shows.
                setToolTip(MyApplication.routeList.maindata);
                if (!b) {
                    for (int i = 0; i < MyApplication.routeList.maindata.size(); i++) {
                        if (MyApplication.routeList.maindata.get(i).vehicle_skill.equalsIgnoreCase("bike")) {
                            mList.add(MyApplication.routeList.maindata.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < MyApplication.routeList.maindata.size(); i++) {
                        if (MyApplication.routeList.maindata.get(i).vehicle_skill.equalsIgnoreCase("car")) {
                            mList.add(MyApplication.routeList.maindata.get(i));
                        }
                    }
                }
                setList(mList);
            }
        });

        mIvRefresh.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mTvTitle = (TextView) findViewById(R.id.tv_driver_name);
        mTvDriverCode = (TextView) findViewById(R.id.tv_driver_code);
        mTvTitle.setText(AppPreferences.getInstance(RouteActivity.this).getUserEmail());
        mTvDriverCode.setText(AppPreferences.getInstance(this).getDriverCode());

        // Taps read items from adapter.itemList, which belongs to the adapter built by the last
        // non-empty setList call.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(RouteActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ArrayList<RouteBaseItem> itemList = adapter.itemList;
                try {
                    // The cast throws for an item that is not a Maindatum. The exception is
                    // logged, mData and the stored ids keep their old values, and no request is
                    // sent.
                    mData = (Maindatum) itemList.get(position);
                    // The tour id and route id go into preferences before the claim request
                    // starts, so they are stored even if the claim later fails.
                    AppPreferences.getInstance(RouteActivity.this).setLocusTourId(String.valueOf(mData.locus_tour_id));
                    AppPreferences.getInstance(RouteActivity.this).setRouteId(mData.order_route_id);
                    getDeliveryRoute();
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Counts "bike" routes and counts every other route as Van. For example, skills bike, car and
     * Car give "Bike: 1" and "Van: 2". The loop bound comes from list but items are read from
     * MyApplication.routeList.maindata, so the two must be the same list, as in the call from the
     * switch listener.
     */
    private void setToolTip(List<Maindatum> list) {
        // Removing the old views first keeps a single tooltip anchored to the switch instead of
        // stacking one per toggle.
        toolTipRelativeLayout.removeAllViews();
        int bike = 0;
        int van = 0;
        for (int i = 0; i < list.size(); i++) {
            if(MyApplication.routeList.maindata.get(i).vehicle_skill.equalsIgnoreCase("bike")) {
                bike++;
            } else {
                van++;
            }
        }
        mTooltip.withText("Bike: " + bike + "\n" + "Van: " + van)

                .withColor(Color.YELLOW)
                .withShadow()
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
        toolTipRelativeLayout.showToolTipForView(mTooltip, mSwitchDelivery);
    }

    /**
     * A non-empty list gets a new RoutesAdapter on every call. An empty list only hides the
     * recycler and shows the no-routes panel, so the previous adapter stays attached but hidden.
     */
    private void setList(List<Maindatum> list) {
        if(list.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            mNoRoutes.setVisibility(View.GONE);
            adapter = new RoutesAdapter(this, list);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            mNoRoutes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First step of claiming the tapped route: asks delivery.route.reference for a reference id.
     * Without a network connection only a toast is shown and nothing is sent.
     */
    private void getDeliveryRoute() {
        if (Utility.isNetworkConnected(RouteActivity.this)) {
            JSONObject reqObj = new JSONObject();
            try {
                // A warehouse id that is not an integer makes parseInt throw here. The exception
                // is logged and the request is still sent, without warehouse_id or app_device_id,
                // because the put calls stop at the throw.
                reqObj.put("warehouse_id", Integer.parseInt(AppPreferences.getInstance(this).getWarehouseId()));
                reqObj.put("app_device_id", Utility.getDeviceId(RouteActivity.this));
            } catch (Exception e) {
                MyLog.e(TAG, e);
                e.printStackTrace();
            }
            // The reply arrives under the key "routeReference", which decides whether
            // setDeliveryRouteRef runs next.
            new SendObjectAsynTask(RouteActivity.this, this, "routeReference", "delivery.route.reference", "get_delivery_route_reference", reqObj.toString()).execute();
        } else {
            Toast.makeText(RouteActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts to order.route. With DELIVERY_ZERO it is the plain list load. After a claim it carries
     * the real reference id, and the same "routeList" branch handles the reply by its status.
     */
    private void getRoutes(int deliveryRefId) {
        String currentDate = Utility.getDate(System.currentTimeMillis());
        // Compares the date of the stored login time with today's date. When the check fails, the
        // driver is sent to login instead of fetching.
        boolean match = Utility.checkDate(Utility.getDate(AppPreferences.getInstance(this).getLoginTime()), currentDate);
        if (match) {
            if (Utility.isNetworkConnected(RouteActivity.this)) {
                JSONObject reqObj = new JSONObject();
                try {
                    reqObj.put("warehouse_id", Integer.parseInt(AppPreferences.getInstance(this).getWarehouseId()));
                    reqObj.put("delivery_route_ref_id", deliveryRefId);
                    reqObj.put("app_device_id", Utility.getDeviceId(RouteActivity.this));
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                    e.printStackTrace();
                }
                new SendObjectAsynTask(RouteActivity.this, this, "routeList", "order.route", "get_route_for_delivery", reqObj.toString()).execute();
            } else {
                Toast.makeText(RouteActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } else {
            Log.d("Call Logout Screen", String.valueOf(match));
            // finishAffinity closes this activity and every activity below it with the same
            // affinity, so LoginActivity starts without the old screens behind it.
            ActivityCompat.finishAffinity(RouteActivity.this);
            Intent i = new Intent(getApplicationContext(),
                    LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> hashMaps, String apiMethod) {

    }

    @Override
    public void onClick(View view) {
        // Refresh repeats the first load with DELIVERY_ZERO and leaves the switch position
        // unchanged.
        if (view.getId() == R.id.iv_refresh) {
            getRoutes(Constants.UrlConstant.DELIVERY_ZERO);
        }
    }

    /**
     * Responses are routed by the key given to SendObjectAsynTask: "routeList", "routeReference"
     * or "setRouteReference". A route list or reference that cannot be read shows the error
     * message; a failed setRouteReference reply is dropped.
     */
    @Override
    public void onResultShow(String apiMethod, String response) {
        if (apiMethod.equals("routeList")) {
            Log.d("route response", response);
            JSONObject jo;
            try {
                jo = new JSONObject(response);
                // Status "1" is a plain route list. Gson parses the whole response into a new
                // RouteListModel, which replaces the shared MyApplication.routeList.
                if (jo.getString("status").equals("1")) {
                    MyApplication.routeList.maindata.clear();
                    MyApplication.routeList = new Gson().fromJson(response, RouteListModel.class);
                    try {
                        // Routes are ordered by delivery_cut_off_time read as a clock time. Dots
                        // become colons, so "14.30" becomes "14:30" and sorts after "9:15",
                        // although as text it would sort first. If either value fails to parse,
                        // the pair compares as equal.
                        Collections.sort(MyApplication.routeList.maindata, new Comparator<Maindatum>() {
                            @Override
                            public int compare(Maindatum c1, Maindatum c2) {
                                String p1 = String.valueOf(c1.delivery_cut_off_time).replace(".", ":");
                                String p2 = String.valueOf(c2.delivery_cut_off_time).replace(".", ":");

                                // A new SimpleDateFormat is built for each comparison. Both parsed
                                // dates fall on the same base day, so compareTo orders them by
                                // hour and then by minute.
                                SimpleDateFormat initialFormat = new SimpleDateFormat("HH:mm");
                                Date date1 = null, date2 = null;
                                try {
                                    date1 = initialFormat.parse(p1);
                                    date2 = initialFormat.parse(p2);
                                    return date1.compareTo(date2);
                                } catch (ParseException e) {
                                    MyLog.e(TAG, e);
                                }
                                return 0;
                            }
                        });
                        // The reply lists the app versions it accepts. The installed versionName
                        // must match one entry, ignoring case, or the blocking expiry dialog is
                        // shown. A null list skips the check.
                        if (MyApplication.routeList.version != null) {
                            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            String versionName = pinfo.versionName;
                            boolean flag = false;
                            for (int i = 0; i < MyApplication.routeList.version.size(); i++) {
                                if (versionName.equalsIgnoreCase(MyApplication.routeList.version.get(i).toString())) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                showVersionDialog(versionName, MyApplication.routeList.version);
                            }
                        }
                    } catch (Exception e) {
                        // The sort and the version check share this catch. A throw during the sort
                        // skips the version check, and a NameNotFoundException from getPackageInfo
                        // also lands here, but the filtering below still runs.
                        MyLog.e(TAG, e);
                    }
                    // Refilters by the switch's current state with the same bike/car rule as the
                    // switch listener, so a refresh keeps the chosen view.
                    mList.clear();
                    if (!mSwitchDelivery.isChecked()) {
                        for (int i = 0; i < MyApplication.routeList.maindata.size(); i++) {
                            if (MyApplication.routeList.maindata.get(i).vehicle_skill.equalsIgnoreCase("bike")) {
                                mList.add(MyApplication.routeList.maindata.get(i));
                            }
                        }
                    } else {
                        for (int i = 0; i < MyApplication.routeList.maindata.size(); i++) {
                            if (MyApplication.routeList.maindata.get(i).vehicle_skill.equalsIgnoreCase("car")) {
                                mList.add(MyApplication.routeList.maindata.get(i));
                            }
                        }
                    }
                    setList(mList);
                } else if (jo.getString("status").equals("2")) {
                    Log.d("delivery opened", "deliver now");
                    RouteDetailsModel routeDetailsModel = new Gson().fromJson(response, RouteDetailsModel.class);
                    db.Open();
                    // Existing delivery rows are wiped first, so the tables then hold only this
                    // route's data.
                    db.clearDeliveryTable();
                    //ADD SALES RETURN REASONS
                    if (routeDetailsModel.sales_return_reason.size() > 0) {
                        for (int i = 0; i < routeDetailsModel.sales_return_reason.size(); i++) {
                            Sales_return_reason sales_return_reason = routeDetailsModel.sales_return_reason.get(i);
                            ContentValues cv = new ContentValues();
                            cv.put("reason", sales_return_reason.reason);
                            cv.put("book_inventry_loss", sales_return_reason.book_inventry_loss);
                            cv.put("reason_id", String.valueOf(sales_return_reason.reason_id));
                            cv.put("valid_for", sales_return_reason.valid_for);
                            try {
                                db.insertIntoTable("sale_return_reason", cv);
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyLog.e(TAG, e);
                            }
                        }
                    }

                    //main data
                    if (routeDetailsModel.maindata.size() > 0) {
                        // For each route, the route row is written first, then its bags, then its
                        // orders with their products, crates and payments.
                        for (int i = 0; i < routeDetailsModel.maindata.size(); i++) {
                            Maindatum mainData = routeDetailsModel.maindata.get(i);
                            ContentValues cv = new ContentValues();
                            cv.put("order_route_id", String.valueOf(mainData.order_route_id));
                            cv.put("order_count", String.valueOf(mainData.order_count));
                            cv.put("route_name", mainData.route_name);
                            cv.put("delivery_cut_off_time", String.valueOf(mainData.delivery_cut_off_time));
                            cv.put("bag_count", String.valueOf(mainData.bag_count));
                            cv.put("vehicle_skill", mainData.vehicle_skill);
                            try {
                                db.insertIntoTable("route", cv);
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyLog.e(LOG_TAG, e);
                            }

                            //get bag info
                            for (int j = 0; j < mainData.bag_info.size(); j++) {
                                Bag_info bagInfo = mainData.bag_info.get(j);
                                ContentValues cvBag = new ContentValues();
                                cvBag.put("bag", bagInfo.bag);
                                // Bags start in state "Default" with an empty delivery boy code.
                                cvBag.put("bag_state", "Default");
                                cvBag.put("bag_id", String.valueOf(bagInfo.bag_id));
                                cvBag.put("delivery_boy_code", "");
                                cvBag.put("bag_type", bagInfo.bag_type);
                                try {
                                    db.insertIntoTable("bag_info", cvBag);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MyLog.e(LOG_TAG, e);
                                }
                            }

                            // SORT THE ORDERS OF EACH ROUTE BY DELIVERY_CUT_OFF_TIME
                            Collections.sort(mainData.order_info, new Comparator<Order_info>() {
                                @Override
                                public int compare(Order_info o1, Order_info o2) {
                                    String p1 = String.valueOf(o1.delivery_cut_off_time).replace(".", ":");
                                    String p2 = String.valueOf(o2.delivery_cut_off_time).replace(".", ":");

                                    SimpleDateFormat initialFormat = new SimpleDateFormat("HH:mm");
                                    Date date1 = null, date2 = null;
                                    try {
                                        date1 = initialFormat.parse(p1);
                                        date2 = initialFormat.parse(p2);
                                        return date1.compareTo(date2);
                                    } catch (ParseException e) {
                                        // unparseable times keep their relative order
                                    }
                                    return 0;
                                }
                            });
                            //get order info
                            for (int j = 0; j < mainData.order_info.size(); j++) {
                                Order_info orderInfo = mainData.order_info.get(j);
                                ContentValues cvOrder = new ContentValues();
                                cvOrder.put("invoice_ref", orderInfo.invoice_ref);
                                cvOrder.put("order_no", orderInfo.order_no);
                                cvOrder.put("order_route_line_id", String.valueOf(orderInfo.order_route_line_id));
                                cvOrder.put("phone", orderInfo.phone);
                                cvOrder.put("order_id", String.valueOf(orderInfo.order_id));
                                cvOrder.put("street2", orderInfo.street2);
                                cvOrder.put("item_count", String.valueOf(orderInfo.item_count));
                                cvOrder.put("order_ref", orderInfo.order_ref);
                                cvOrder.put("payment_mode", orderInfo.payment_mode);
                                cvOrder.put("sale_order_id", String.valueOf(orderInfo.sale_order_id));
                                cvOrder.put("street", orderInfo.street);
                                cvOrder.put("order_value", String.valueOf(orderInfo.order_value));
                                cvOrder.put("order_priority", String.valueOf(orderInfo.order_priority));
                                cvOrder.put("customer_name", orderInfo.customer_name);
                                cvOrder.put("delivery_cut_off_time", orderInfo.delivery_cut_off_time);
                                cvOrder.put("status", "");
                                cvOrder.put("cod", "0.0");
                                cvOrder.put("sodexo", "0.0");
                                cvOrder.put("ticket", "0.0");
                                cvOrder.put("latitude", orderInfo.latitude);
                                cvOrder.put("longitude", orderInfo.longitude);
                                cvOrder.put("home_started", "STARTED");
                                cvOrder.put("home_started_time", Utility.getTime());
                                cvOrder.put("home_started_flag", "Pending");
                                cvOrder.put("log_home_started", "");
                                cvOrder.put("home_completed", "COMPLETED");
                                cvOrder.put("home_completed_time", Utility.getTime());
                                cvOrder.put("home_completed_flag", "");
                                cvOrder.put("log_home_completed", "");
                                cvOrder.put("cust_started", "STARTED");
                                cvOrder.put("cust_started_time", "");
                                cvOrder.put("cust_started_flag", "");
                                cvOrder.put("log_cust_started", "");
                                cvOrder.put("cust_completed", "COMPLETED");
                                cvOrder.put("cust_completed_time", "");
                                cvOrder.put("cust_completed_flag", "");
                                cvOrder.put("log_cust_completed", "");
                                cvOrder.put("locality", orderInfo.locality);
                                cvOrder.put("picked", Constants.GlobalConst.NO);
                                cvOrder.put("delivery_end_datatime", Utility.getTime());
                                // This is the one insert without its own try/catch. If it throws,
                                // the whole response handler stops in the outer catch, which
                                // closes the database and shows the error. No later rows are
                                // written, and the move to RoutePickupActivity is skipped.
                                db.insertIntoTable("order_info", cvOrder);
                                //get products info
                                if (orderInfo.product_info.size() > 0) {
                                    List<Product_info> productInfoList = orderInfo.product_info;
                                    for (int k = 0; k < productInfoList.size(); k++) {
                                        Product_info productInfo = orderInfo.product_info.get(k);
                                        ContentValues cvProduct = new ContentValues();
                                        // Product rows link back to their order only by order_id.
                                        cvProduct.put("order_id", String.valueOf(orderInfo.order_id));
                                        cvProduct.put("product_id", String.valueOf(productInfo.product_id));
                                        cvProduct.put("is_loose_item", String.valueOf(productInfo.is_loose_item));
                                        cvProduct.put("sub_total", String.valueOf(productInfo.sub_total));
                                        cvProduct.put("price", String.valueOf(productInfo.price));
                                        cvProduct.put("mrp", String.valueOf(productInfo.mrp));
                                        cvProduct.put("gs1_code", productInfo.gs1_code);
                                        cvProduct.put("invoice_line_id", String.valueOf(productInfo.invoice_line_id));
                                        cvProduct.put("is_cratable", String.valueOf(productInfo.is_cratable));
                                        cvProduct.put("bizerba_code", productInfo.bizerba_code);
                                        cvProduct.put("discount_amount", String.valueOf(productInfo.discount_amount));
                                        cvProduct.put("product_name", productInfo.product_name);
                                        cvProduct.put("quantity", String.valueOf(productInfo.quantity));
                                        // Picked, removed and new discount amounts start at zero
                                        // for every downloaded product.
                                        cvProduct.put("picked_quantity", "0.0");
                                        cvProduct.put("removed_quantity", "0.0");
                                        cvProduct.put("new_discount_amount", "0.0");
                                        cvProduct.put("is_voucher_applicable", String.valueOf(productInfo.is_voucher_applicable));
                                        try {
                                            db.insertIntoTable("product_info", cvProduct);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MyLog.e(LOG_TAG, e);
                                        }
                                        //Discount Desc Rule
                                        if (productInfo.discount_desc_rule.size() > 0) {
                                            List<Discount_desc_rule> discDescRules = productInfo.discount_desc_rule;
                                            for (int l = 0; l < discDescRules.size(); l++) {
                                                Discount_desc_rule discDescRule = discDescRules.get(l);
                                                ContentValues cvDiscDescRule = new ContentValues();
                                                cvDiscDescRule.put("discount_amount", String.valueOf(discDescRule.discountamt));
                                                cvDiscDescRule.put("max_qty_apply", String.valueOf(discDescRule.max_qty_apply));
                                                // Each discount rule is keyed by order_id plus
                                                // invoice_line_id, which ties it to one product line
                                                // of one order.
                                                cvDiscDescRule.put("order_id", String.valueOf(orderInfo.order_id));
                                                cvDiscDescRule.put("invoice_line_id", String.valueOf(productInfo.invoice_line_id));
                                                try {
                                                    db.insertIntoTable("discount_desc_rule", cvDiscDescRule);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    MyLog.e(LOG_TAG, e);
                                                }
                                            }
                                        }
                                    }
                                }
                                //get crate info
                                if (orderInfo.thermocol_crates.size() > 0) {
                                    List<String> crateInfo = orderInfo.thermocol_crates;
                                    for (int k = 0; k < crateInfo.size(); k++) {
                                        String thermoCrateName = crateInfo.get(k);
                                        ContentValues cvCrate = new ContentValues();
                                        // Crates start in state "Default" and link to their order
                                        // by order_id.
                                        cvCrate.put("thermo_crate_name", thermoCrateName);
                                        cvCrate.put("crate_state", "Default");
                                        cvCrate.put("order_id", String.valueOf(orderInfo.order_id));
                                        try {
                                            db.insertIntoTable("thermocol_crates", cvCrate);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MyLog.e(LOG_TAG, e);
                                        }
                                    }
                                }
                                //get payment info
                                if (orderInfo.payment_mode_info.size() > 0) {
                                    List<Payment_mode_info> paymentInfo = orderInfo.payment_mode_info;
                                    for (int k = 0; k < paymentInfo.size(); k++) {
                                        Payment_mode_info paymentModeInfo = paymentInfo.get(k);
                                        ContentValues cvPaymentInfo = new ContentValues();
                                        cvPaymentInfo.put("payment_method", paymentModeInfo.payment_method);
                                        cvPaymentInfo.put("paid_wallet_amount", String.valueOf(paymentModeInfo.paid_wallet_amount));
                                        // Payment rows link to their order by order_id. A failed
                                        // insert is only logged, and the remaining rows are still
                                        // written.
                                        cvPaymentInfo.put("order_id", String.valueOf(orderInfo.order_id));
                                        try {
                                            db.insertIntoTable("payment_mode_info", cvPaymentInfo);
                                        } catch (Exception e) {
                                            MyLog.e(LOG_TAG, e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The database is closed only after every write. The pickup screen then
                    // starts, and finish removes this list, so back from pickup does not return
                    // here.
                    db.close();
                    Intent intent = new Intent(RouteActivity.this, RoutePickupActivity.class);
                    startActivity(intent);
                    finish();
                } else if (jo.getString("status").equals("5")) {
                    try {
                        Utility.showRouteDialog(RouteActivity.this, jo.getString("route_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyLog.e(LOG_TAG, e);
                    }
                } else if (jo.getString("status").equals("3")) {
                    MyApplication.routeList.maindata.clear();
                    setList(MyApplication.routeList.maindata);
                } else {
                    MyApplication.routeList.maindata.clear();
                    setList(MyApplication.routeList.maindata);
                }
            } catch (Exception e) {
                // A route that could not be read or written is reported, and the database closed.
                db.close();
                MyLog.e(LOG_TAG, e);
                Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        } else if (apiMethod.equals("routeReference")) {
            JSONObject jo;
            try {
                jo = new JSONObject(response);
                // This is read before status is checked. A response without delivery_route_ref_id
                // lands in the catch, which shows the error message.
                deliveryRefId = jo.getString("delivery_route_ref_id");
                Log.d("delievry ref id: ", deliveryRefId);
                // The reference id is kept both in the field and in preferences, so screens
                // outside this activity can read it.
                AppPreferences.getInstance(RouteActivity.this).setDeliveryRefId(String.valueOf(jo.getString("delivery_route_ref_id")));
                // Status "1" first links the reference to the tapped route through
                // setDeliveryRouteRef and loads the route after that reply. Status "2" shows the
                // already-opened message and loads directly. A non-numeric id makes parseInt throw
                // into the catch.
                if (jo.getString("status").equals("1")) {
                    setDeliveryRouteRef(Integer.parseInt(deliveryRefId));
                } else if (jo.getString("status").equals("2")) {
                    Toast.makeText(RouteActivity.this, getString(R.string.already_opened_route), Toast.LENGTH_LONG).show();
                    getRoutes(Integer.parseInt(deliveryRefId));
                } else {
                    Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        } else if (apiMethod.equals("setRouteReference")) {
            JSONObject jo;
            try {
                jo = new JSONObject(response);
                if (jo.getString("status").equals("1")) {
                    // Loads the claimed route with the id kept from the routeReference reply. The
                    // resulting "routeList" reply is expected to carry its details.
                    getRoutes(Integer.parseInt(deliveryRefId));
                } else if (jo.getString("status").equals("3")) {
                    Toast.makeText(RouteActivity.this, "Route assigned to someone else", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Second step of claiming: sends the reference id together with the tapped route's
     * order_route_id. It relies on mData having been set by a tap, and the reply comes back under
     * "setRouteReference".
     */
    private void setDeliveryRouteRef(int deliveryRouteRefId) {
        if (Utility.isNetworkConnected(this)) {
            JSONObject reqObj = new JSONObject();
            try {
                reqObj.put("delivery_route_ref_id", deliveryRouteRefId);
                reqObj.put("order_route_id", mData.order_route_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses the same delivery.route.reference model as getDeliveryRoute but with a
            // different method name and reply key.
            new SendObjectAsynTask(RouteActivity.this, this, "setRouteReference", "delivery.route.reference", "set_delivery_route_reference", reqObj.toString()).execute();
        } else {
            Toast.makeText(RouteActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResultError(String message) {
        // Every failed request ends in the same generic message, whatever key it was sent with,
        // and no state is reset.
        Toast.makeText(this, R.string.error_occured, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on each return to this screen, so checkForGpsNNet
        // repeats each time.
        checkForGpsNNet(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping the adapter recycles the route cards, which stops their countdowns.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation takes the same path as back. super is still called afterwards to
                // provide the return value.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // NEW_TASK with CLEAR_TASK removes every activity in the task before MainActivity starts,
        // so MainActivity becomes the task's only activity.
        Intent intent = new Intent(RouteActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showVersionDialog(String version, List<String> versions) {
        // latest ends as the last entry of versions. For example, installed "1.1" with versions
        // ["1.2", "1.3"] gives a message naming 1.1 and 1.3. An empty list leaves latest null,
        // which the concatenation prints as "null".
        String latest = null;
        for (int i = 0; i < versions.size(); i++) {
            latest = versions.get(i).toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivity.this);
        // The dialog cannot be cancelled, so Done is the only way out, and Done finishes this
        // activity.
        builder.setCancelable(false);
        builder.setTitle(R.string.app_expired_title);
        builder.setMessage(getString(R.string.version_message1) + version + getString(R.string.version_message2) + latest + ".");
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }
}
