/*
 * Runs the route pickup screen. It loads bags, thermocol crates, non-cratable products, route data
 * and orders from the local database, shows the first three in lists, and starts the location and
 * status services. A bag is confirmed by a QR scan that must match the code given to scanBag.
 * Every database change ends in refreshList, which reloads the lists and recounts what is still in
 * "Default" state, and the start button works only when that count is zero. Start then sends the
 * bags as adhoc driver details when there is more than one bag on a bike, or otherwise marks every
 * order pending and opens the order list.
 */
package com.selsarel.delivery.Activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.selsarel.delivery.Adapters.BagsAdapter;
import com.selsarel.delivery.Adapters.NonCratableItemAdapter;
import com.selsarel.delivery.Adapters.ThermocolCratesAdapter;
import com.selsarel.delivery.AsyncTask.SendObjectAsynTask;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.OnDataChange;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.Models.AdhocSetDetails;
import com.selsarel.delivery.Models.Adhoc_delivery;
import com.selsarel.delivery.Models.Bag_info;
import com.selsarel.delivery.Models.Maindatum;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.Models.Thermocol_info;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Services.LocusLocationService;
import com.selsarel.delivery.Services.LocusStatusService;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoutePickupActivity extends BaseActivity implements View.OnClickListener,OnDataChange,ResponseServer {

    private Button mButtonStart;
    private TextView mTvTimer,mTvRouteName,mTvBagCount;
    private ImageView mIvTimer;
    private RecyclerView mRvBags,mRvThermocolCrates,mRvNonCratable;
    private BagsAdapter adapterBags;
    private ThermocolCratesAdapter adapterThermocol;
    private NonCratableItemAdapter adapterNonCratable;
    /**
     * These three lists are replaced by database results in onCreate and again in each
     * refreshList, so the initial empty lists only matter before onCreate runs.
     */
    private ArrayList<Bag_info> mBagList=new ArrayList<>();
    private ArrayList<Thermocol_info> mThermocolList=new ArrayList<>();
    private ArrayList<Product_info> mProductList=new ArrayList<>();
    /**
     * Loaded once in onCreate and never refreshed; proceedToOrders walks this snapshot.
     */
    private ArrayList<Order_info> mOrderList;
    private Maindatum mMaindata;
    private DbHandler db;
    private IntentIntegrator integrator;
    /**
     * The bag code expected from the next scan; scanBag sets it and onActivityResult compares
     * against it.
     */
    private String mBag;
    private ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_pickup);

        db=new DbHandler(this);
        mBagList=db.getAllBags();
        mThermocolList=db.getAllThermocolCrates();
        mMaindata=db.getMaindata();
        mProductList=db.getNonCratableItems();
        // The reads must run before init, which builds the adapters and the header from these
        // fields.
        mOrderList=db.getAllOrders();

        //for QR-code scan
        integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("Scan Code");

        init();

        // Both services are started on every onCreate of this screen.
        startService(new Intent(this, LocusStatusService.class));

        startService(new Intent(getApplicationContext(), LocusLocationService.class));
    }

    private void init() {

        mButtonStart=(Button)findViewById(R.id.btn_start);
        mTvTimer=(TextView)findViewById(R.id.tv_timer);
        mIvTimer=(ImageView)findViewById(R.id.iv_timer);
        mTvRouteName=(TextView)findViewById(R.id.tv_route_name);
        mTvBagCount=(TextView)findViewById(R.id.tv_bag_count);
        // Only the header is guarded here; the timer below reads mMaindata inside a try instead.
        if(mMaindata!=null)
        {
            mTvRouteName.setText(mMaindata.route_name);
            mTvBagCount.setText(getString(R.string.bag_count)+mMaindata.bag_count);
        }

        mRvBags=(RecyclerView)findViewById(R.id.recycler_bag);
        mRvThermocolCrates=(RecyclerView)findViewById(R.id.recycler_thermocol);
        mRvNonCratable=(RecyclerView)findViewById(R.id.recycler_non_crateable);

        // A LayoutManager can be attached to only one RecyclerView, so each list gets its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);

        mRvBags.setLayoutManager(layoutManager);
        mRvThermocolCrates.setLayoutManager(layoutManager2);
        mRvNonCratable.setLayoutManager(layoutManager3);

        // The last argument is this activity, which implements OnDataChange; its onChange reloads
        // all three lists.
        adapterBags = new BagsAdapter(this,mBagList,this);
        adapterThermocol = new ThermocolCratesAdapter(this,mThermocolList,this);
        adapterNonCratable = new NonCratableItemAdapter(this,mProductList,this);
        mRvBags.setAdapter(adapterBags);
        mRvThermocolCrates.setAdapter(adapterThermocol);
        mRvNonCratable.setAdapter(adapterNonCratable);

        //start the delivery cut-off timer
        try
        {
            Utility.startTimer(mMaindata.delivery_cut_off_time,mTvTimer,mIvTimer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Sets the button's first enabled or dimmed state from the counts freshly loaded from the
        // database.
        getSizeForNext();
    }

    /**
     * Sums bags and crates still in "Default" state with all non-cratable products. For example, 0
     * bags, 0 crates and 1 product give a total of 1, so the button stays dimmed.
     */
    private void getSizeForNext()
    {
        int bagCount,crateCount,nonCratableCount;

        bagCount = db.getBagsCountByState("Default");

        crateCount = db.getThermoCrateSizeByState("Default");

        nonCratableCount = db.getNonCratableProductsSize();

        enableAssembleButton(bagCount, crateCount, nonCratableCount);

        Log.v("Sizes->bags:thermo:prod", bagCount+":"+crateCount+":"+nonCratableCount);
    }

    /**
     * The click listener is attached only when all three counts are zero. While anything remains,
     * the button gets the half-orange colour and its listener is taken away. Example: 2 bags + 0
     * crates + 0 products keeps it dimmed.
     */
    private void enableAssembleButton(int bagCount,int crateCount,int nonCratableCount)
    {
        if(bagCount+crateCount+nonCratableCount>0)
        {
            mButtonStart.setBackgroundColor(getResources().getColor(R.color.app_half_orange));
            mButtonStart.setOnClickListener(null);
        }
        else
        {
            mButtonStart.setBackgroundResource(R.drawable.orange_ripple_button);
            mButtonStart.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // Reads the vehicle skill fresh from the database and ignores case, so "Bike" also
                // matches. With 3 bags on a bike the adhoc request is sent; with 1 bag, or any
                // other vehicle, it goes straight to the orders.
                if(mBagList.size()>1 && db.getMaindata().vehicle_skill.equalsIgnoreCase("bike"))
                {
                    setAdhocDriver(mBagList);
                }
                else {
                    proceedToOrders();
                }

                break;
        }
    }

    private void proceedToOrders()
    {
        // Each order gets a pending home-completion flag with the current time. Update failures
        // are swallowed, so one failing order does not stop the rest or block the screen change.
        for(int i=0;i<mOrderList.size();i++)
        {
            ContentValues values=new ContentValues();
            values.put("home_completed_flag","Pending");
            values.put("home_completed_time", Utility.getTime());
            try
            {
                db.updateOrderTable(values,String.valueOf(mOrderList.get(i).order_id));
            }
            catch (Exception e){}
        }
        // Finishing first removes this screen from the back stack, so Back from the order list
        // does not return to pickup.
        finish();
        startActivity(new Intent(this,OrderListActivity.class));
    }
    //*********************************Adhoc Driver********************************//
    private void setAdhocDriver(ArrayList<Bag_info> mBagList) {
        // When offline, only a toast is shown and no request is made. The button stays active so
        // the driver can retry.
        if (Utility.isNetworkConnected(this)) {
            String json = createJsonObject(mBagList);
            // The flag "setAdhocDriver" must match the check in onResultShow, or the reply is
            // ignored.
            new SendObjectAsynTask(this, this, "setAdhocDriver", "order.route", "set_adhoc_driver_detail", json).execute();
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the request body. The delivery reference id from preferences is parsed as an int, so
     * a non-numeric value throws here. It adds one entry per bag with its id and delivery boy
     * code, then drops the first entry. For example, bags A, B and C send only B and C, serialised
     * by Gson.
     */
    private String createJsonObject(ArrayList<Bag_info> mBagList) {
        Maindatum mDeliveryDetails = db.getMaindata();
        AdhocSetDetails model = new AdhocSetDetails();
        model.delivery_route_ref_id = Integer.parseInt(AppPreferences.getInstance(this).getDeliveryRefId());
        model.order_route_id = mDeliveryDetails.order_route_id;
        ArrayList<Adhoc_delivery> mAdhocList = new ArrayList<>();
        for (int i = 0; i < mBagList.size(); i++) {
            Adhoc_delivery adhoc_delivery = new Adhoc_delivery();
            adhoc_delivery.bag_id = mBagList.get(i).bag_id;
            adhoc_delivery.code = mBagList.get(i).deliveryboy_code;
            mAdhocList.add(adhoc_delivery);
        }
        // The only caller passes more than one bag, so on that path the first entry is always
        // removed.
        if(mAdhocList.size()>1)
        {
            mAdhocList.remove(0);//remove first item
        }
        model.adhoc_delivery = mAdhocList;
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(model);
        return json;
    }
    //**********************************Adhoc Driver***********************************//
    @Override
    public void onChange() {
        refreshList();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume before the lists are reloaded.
        checkForGpsNNet(this);
        refreshList();
    }

    /**
     * Called from onResume, onChange, after a matching scan and after invalid codes are reset. It
     * replaces the lists, hands them to the adapters, redraws, and recomputes the button state.
     */
    public void refreshList() {
        mBagList=db.getAllBags();
        mThermocolList=db.getAllThermocolCrates();
        mProductList=db.getNonCratableItems();
        adapterBags.updateBags(mBagList);
        adapterThermocol.updateThermoCrates(mThermocolList);
        adapterNonCratable.updateProducts(mProductList);
        adapterBags.notifyDataSetChanged();
        adapterThermocol.notifyDataSetChanged();
        adapterNonCratable.notifyDataSetChanged();
        getSizeForNext();
    }


    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> list, String flag) {

    }

    /**
     * Status "1" continues to the orders. Status "2" resets the bag for each entry in invalid_code
     * to "Default" with an empty delivery boy code, so it has to be assigned again. Other statuses
     * do nothing, and unparsable replies show the error message.
     */
    @Override
    public void onResultShow(String whichFlag, String response) {
        if (whichFlag.equals("setAdhocDriver")) {

            Log.d("adhoc response", response);
            // A missing "status" or "invalid_code" key throws a JSONException, which falls into
            // the catch and shows the error toast.
            try {
                JSONObject objectResponse = new JSONObject(response);
                String mSetAdhocStatus = objectResponse.getString("status");
                if (mSetAdhocStatus.equals("1")) {
                    proceedToOrders();
                } else if (mSetAdhocStatus.equals("2")) {
                    Toast.makeText(this, R.string.invalid_deliveryboy, Toast.LENGTH_LONG).show();
                    JSONArray mInvalidCodeArray = objectResponse.getJSONArray("invalid_code");
                    for(int i=0;i<mInvalidCodeArray.length();i++)
                    {
                        ContentValues values=new ContentValues();
                        values.put("bag_state","Default");
                        values.put("delivery_boy_code","");
                        db.updateBagsStatus(values,mInvalidCodeArray.getString(i));
                    }
                    // The reset bags are counted as "Default" again, so the start button dims
                    // until they are picked again.
                    refreshList();
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.error_occured, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    public void onResultError(String error) {

        // Only a toast is shown; no state changes, so pressing start sends the request again.
        Toast.makeText(this, R.string.error_occured, Toast.LENGTH_LONG).show();
    }

    //for scanning bag
    public void scanBag(String bag)
    {
        mBag=bag;
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the integrator, so
        // those are passed to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // The match ignores case. A cancelled scan has null contents and gets the rescan
            // toast. On a match the bag is set to Picked under the mBag key, and the refresh
            // lowers the count that gates the start button.
            if(result.getContents()!=null && result.getContents().equalsIgnoreCase(mBag))
            {
                Toast.makeText(this, result.getContents(), Toast.LENGTH_SHORT).show();
                ContentValues values=new ContentValues();
                values.put("bag_state","Picked");
                db.updateBagsPicked(values,mBag);
                refreshList();
            }
            else
            {
                Toast.makeText(this,R.string.pls_scan_again,Toast.LENGTH_LONG).show();

            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


}
