/*
 * Takes the adhoc route JSON passed in by AdhocActivity, parses it with Gson into
 * AdhocRouteDetails, and shows the route name, code, bag list and a countdown to the delivery
 * cut-off. The close button sends a close_adhoc_route request with this activity as the callback,
 * and onResultShow acts on the returned status. The location button opens a map view aimed at the
 * route's coordinates. Back is suppressed, so a close reply with status "1" or "2" is the only
 * path in this class that finishes the screen.
 */
package com.selsarel.delivery.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selsarel.delivery.Adapters.AdhocBagsAdapter;
import com.selsarel.delivery.AsyncTask.SendObjectAsynTask;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.Models.AdhocRouteDetails;
import com.selsarel.delivery.Models.Bag_info;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows the bags of the adhoc route and sends the close route request on button click
 */

public class AdhocPickupActivity extends AppCompatActivity implements View.OnClickListener,ResponseServer {


    private RecyclerView mRvBags;
    private AdhocBagsAdapter adapterBags;
    /**
     * Starts empty, so if parsing throws before the assignment, the adapter still receives a list.
     */
    private ArrayList<Bag_info> mBagList = new ArrayList<>();
    private FloatingActionButton mFabLocation;
    private TextView mTvTimer;
    private ImageView mIvTimer;
    private Button mButtonClose;
    /**
     * Stays null when the extra is missing or parsing fails. Later code guards against this with a
     * null check or a catch.
     */
    private AdhocRouteDetails mRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhoc_pickup);

        try {
            String response = getIntent().getStringExtra("response");
            // Gson returns null for a null string. When the extra is absent, the next line throws,
            // the catch swallows it, and mBagList keeps its empty list.
            mRoute = new Gson().fromJson(response,AdhocRouteDetails.class);
            mBagList = mRoute.bag_info;
        } catch (Exception e){

        }

        // This runs after parsing so that init sees the final mRoute and mBagList.
        init();
    }

    /**
     * view init
     */
    private void init(){

        mFabLocation = (FloatingActionButton)findViewById(R.id.fab_location);
        mFabLocation.setOnClickListener(this);

        mButtonClose = (Button)findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(this);
        mTvTimer = (TextView)findViewById(R.id.tv_timer);
        mIvTimer = (ImageView)findViewById(R.id.iv_timer);

        TextView mTvRouteName = (TextView)findViewById(R.id.tv_route_name);
        TextView mTvBagCount = (TextView)findViewById(R.id.tv_bag_count);

        // Without this check, a failed parse would crash here. With it, the two labels keep their
        // layout text.
        if (mRoute!=null){
            mTvRouteName.setText(mRoute.route_name);
            // The route's code field is what goes into the bag-count view.
            mTvBagCount.setText(mRoute.code);
        }

        mRvBags = (RecyclerView)findViewById(R.id.recycler_bag);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(AdhocPickupActivity.this);
        mRvBags.setLayoutManager(mLayoutManager);
        adapterBags = new AdhocBagsAdapter(AdhocPickupActivity.this,mBagList);
        mRvBags.setAdapter(adapterBags);

        try {
            // mRoute may be null here, so the call is wrapped. Any exception is only logged, and
            // the timer views stay as laid out.
            Utility.startTimer(mRoute.delivery_cut_off_time,mTvTimer,mIvTimer);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_close:
                // When offline, only the long toast appears and nothing is sent.
                if (Utility.isNetworkConnected(AdhocPickupActivity.this)){
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("warehouse_id", AppPreferences.getInstance(this).getWarehouseId());
                        jsonObject.put("app_device_id", Utility.getDeviceId(this));

                        // The tag "closeAdhocRoute" must match the string onResultShow compares
                        // against.
                        SendObjectAsynTask sendObjectAsynTask = new SendObjectAsynTask(
                                AdhocPickupActivity.this, AdhocPickupActivity.this, "closeAdhocRoute",
                                "delivery.boy", "close_adhoc_route", jsonObject.toString());
                        // Sending sits inside the try, so a failed put skips the request entirely,
                        // unlike in AdhocActivity.
                        sendObjectAsynTask.execute();

                    } catch (Exception e){
                        e.printStackTrace();
                    }



                } else {
                    Toast.makeText(AdhocPickupActivity.this,R.string.no_internet, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fab_location:
                try {

                    // Each coordinate goes through Float.parseFloat before being appended, which
                    // keeps only about seven significant digits: "72.87765432" becomes about
                    // 72.87765. A non-numeric value lands in the first catch. A null mRoute or a
                    // coordinate with no handler lands in the second. Both show the same message.
                    Intent intent=new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+Float.parseFloat(mRoute.latitude)+", "+Float.parseFloat(mRoute.longitude)));
                    startActivity(intent);

                } catch (NumberFormatException e){
                    e.printStackTrace();
                    Toast.makeText(AdhocPickupActivity.this,R.string.loc_not_available, Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                    Toast.makeText(AdhocPickupActivity.this,R.string.loc_not_available, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> list, String task) {

    }

    /**
     * Status "1" returns to MainActivity. Status "2" shows the invalid-user message and then also
     * returns. Status "3" stays on this screen with the delivery-not-completed message. Any other
     * status does nothing visible.
     */
    @Override
    public void onResultShow(String task, String data) {

        if (task.equals("closeAdhocRoute")){
            Log.d("close route response",data);

            // Malformed responses or a missing "status" show the error message.
            try {

                // Malformed JSON or a missing "status" key throws here and shows the error
                // message.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getString("status").equals("1")){
                    Intent intent = new Intent(AdhocPickupActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (jsonObject.getString("status").equals("2")){
                    Toast.makeText(AdhocPickupActivity.this,R.string.invalid_user, Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(AdhocPickupActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (jsonObject.getString("status").equals("3")){
                    Toast.makeText(AdhocPickupActivity.this,R.string.delivery_not_completed, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e){
                Toast.makeText(AdhocPickupActivity.this, R.string.error_occured, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Every error string gets the same no-internet message.
     */
    @Override
    public void onResultError(String error) {
        Toast.makeText(AdhocPickupActivity.this,R.string.no_internet, Toast.LENGTH_LONG).show();
    }

    /**
     * The empty body swallows Back, so the user cannot leave until a close succeeds.
     */
    @Override
    public void onBackPressed() {
    }

}
