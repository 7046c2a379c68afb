/*
 * Home screen that shows the warehouse name, driver email and driver code from AppPreferences. Its
 * cards open route selection or AdhocActivity, and a call icon dials the helpline from a string
 * resource.
 */
package com.selsarel.delivery.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Utility;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private CardView mSelectRoute;
    private CardView mAdHocDriver;
    private TextView mTvTitle;
    private ImageView mIvCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {

        mIvCall = (ImageView) findViewById(R.id.iv_call);
        mIvCall.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.toolbar_title);
        String warehouseCode = AppPreferences.getInstance(this).getWarehouseName();
        // Keeps the part after the first '-' and before any second one. Example: "WH-North" gives
        // "North", and "A-B-C" gives "B". The stored name must contain a '-'.
        String full = warehouseCode.split("-")[1];
        mTvTitle.setText(getString(R.string.fol) + " -" + full);

        TextView tvDriverName = (TextView) findViewById(R.id.tv_driver_name);
        TextView tvCode = (TextView) findViewById(R.id.tv_code);
        tvDriverName.setText(AppPreferences.getInstance(this).getUserEmail());
        tvCode.setText(getString(R.string.code) + AppPreferences.getInstance(this).getDriverCode());

        mSelectRoute = (CardView) findViewById(R.id.card_select_route);
        mAdHocDriver = (CardView) findViewById(R.id.card_adhoc);

        mSelectRoute.setOnClickListener(this);
        mAdHocDriver.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_select_route:
                Intent intent = new Intent(MainActivity.this, RouteActivity.class);
                // Sends this class's simple name, "MainActivity", under the "from" key along with
                // the route request.
                intent.putExtra("from", MainActivity.class.getSimpleName());
                startActivity(intent);
                break;
            case R.id.card_adhoc:
                startActivity(new Intent(MainActivity.this, AdhocActivity.class));
                break;
            case R.id.iv_call:
                // The helpline number comes from a string resource and is passed to
                // Utility.callHelpline.
                Utility.callHelpline(this, getString(R.string.helpline_number));
                break;
        }

    }
}
