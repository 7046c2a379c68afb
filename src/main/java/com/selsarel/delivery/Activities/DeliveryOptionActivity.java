/*
 * Lets a driver settle the order whose id is stored in AppPreferences: deliver it in full, return
 * it in full, or return part of it. init loads the Order_info row once, and that row fills both
 * the header text views and the return-reason dialog. Full delivery opens PaymentActivity, but
 * only when no product line of the order has a removed quantity. Full return asks for a reason,
 * marks every product line as removed with that reason, marks the order as cancelled, and then
 * goes to OrderListActivity. Partial return opens an editable ProductListActivity and closes this
 * screen.
 */
package com.selsarel.delivery.Activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.Models.Sales_return_reason;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Services.LocusLocationService;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class DeliveryOptionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mLayoutFullDelivery;
    private RelativeLayout mLayoutFullReturn;
    private RelativeLayout mLayoutPartialReturn;
    private TextView mTvOrderNo;
    private TextView mTvCustomerName;
    private TextView mTvAmount;

    /**
     * Read from AppPreferences in onCreate before init runs; every database query in this activity
     * uses it as the key, so init depends on it already being set.
     */
    private String mOrderId;

    private DbHandler db;
    private Order_info mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_option);
        mOrderId = AppPreferences.getInstance(this).getOrderId();
        Log.d("OrderId: ", mOrderId);
        init();
    }

    private void init() {
        db = new DbHandler(this);
        // Loaded once per creation and not reloaded in onResume, so the header and the dialog show
        // the values read here.
        mOrder = db.getOrderByOrderId(mOrderId);

        mTvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        mTvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
        mTvAmount = (TextView) findViewById(R.id.tv_amount);

        mTvOrderNo.setText(mOrder.order_no);
        mTvCustomerName.setText(mOrder.customer_name);
        // The amount is shown as the raw order_value text after a fixed "Rs. " prefix, with no
        // number formatting.
        mTvAmount.setText("Rs. " + mOrder.order_value);


        mLayoutFullDelivery = (RelativeLayout) findViewById(R.id.layout_complete);
        mLayoutFullReturn = (RelativeLayout) findViewById(R.id.layout_full_return);
        mLayoutPartialReturn = (RelativeLayout) findViewById(R.id.layout_partial_return);

        mLayoutFullDelivery.setOnClickListener(this);
        mLayoutFullReturn.setOnClickListener(this);
        mLayoutPartialReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_complete:
                // Adds up removed_item over every product line of the order, counting only
                // positive values, so a negative entry cannot cancel out a real removal. Example:
                // lines with 0.4 and 0.3 total 0.7, which rounds to 1 and blocks delivery; a
                // single 0.4 rounds to 0 and lets the driver continue.
                ArrayList<Product_info> listInfo = db.getProductsByOrderId(mOrderId);
                float removedTotal = 0;
                for (int i = 0; i < listInfo.size(); i++) {
                    if (listInfo.get(i).removed_item > 0)
                        removedTotal = removedTotal + listInfo.get(i).removed_item;
                }
                // Any nonzero rounded total means partial-return quantities are still recorded, so
                // full delivery is refused until they are removed.
                if (Math.round(removedTotal) > 0) {
                    Toast.makeText(DeliveryOptionActivity.this, "Remove Partial Return Item(s).", Toast.LENGTH_LONG).show();

                } else {
                    // This activity is not finished here, so going back from PaymentActivity
                    // returns to this screen, and onResume runs its check again.
                    startActivity(new Intent(this, PaymentActivity.class));
                }
                break;
            case R.id.layout_full_return:
                showReasonDialog(mOrder);
                break;
            case R.id.layout_partial_return:
                Intent intent = new Intent(this, ProductListActivity.class);
                // The "is_editable" extra is true only on this path. finish() removes this screen,
                // so going back from the product list does not return here.
                intent.putExtra("is_editable", true);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Builds a title-less dialog with one radio button per row from getAllReasons, in the order
     * the rows are returned. A reason must be chosen before OK takes effect; Cancel only closes
     * the dialog.
     */
    private void showReasonDialog(final Order_info mOrder) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_reason);

        TextView tvCustomerName, tvOrderRef;
        tvCustomerName = (TextView) dialog.findViewById(R.id.tv_customer_name);
        tvOrderRef = (TextView) dialog.findViewById(R.id.tv_order_ref);

        tvCustomerName.setText(getString(R.string.customer_name) + mOrder.customer_name);
        tvOrderRef.setText(getString(R.string.order_ref) + " :" + mOrder.order_ref);

        Button bt_ok = (Button) dialog.findViewById(R.id.btn_ok);
        Button bt_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        // Declared final because the OK handler maps the checked button back to this list by
        // position.
        final List<Sales_return_reason> list = db.getAllReasons();

        final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_group);

        // Buttons are added in list order. This assumes the group has no other children, so a
        // button's child index equals its position in list.
        for (int i = 0; i < list.size(); i++) {
            RadioButton rbn = new RadioButton(this);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
            params.setMargins(0, 5, 0, 5);
            rbn.setLayoutParams(params);
            rbn.setText(list.get(i).reason);
            rg.addView(rbn);
        }

        bt_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -1 means no button is checked. The dialog stays open and only a toast asks for a
                // reason.
                if (rg.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(DeliveryOptionActivity.this, getString(R.string.select_reason), Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();

                    int selectedId = rg.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) rg.findViewById(selectedId);
                    // The checked button is mapped to list by its child index, not by its
                    // generated view id. Example: checking the third button gives index 2, so
                    // list.get(2).reason_id is used.
                    int radioId = rg.indexOfChild(radioButton);
                    final int reason_id = list.get(radioId).reason_id;
                    // The database is written before navigating, so OrderListActivity opens with
                    // the order already marked "fully_return".
                    updateTable(String.valueOf(reason_id), "fully_return");
                    Intent intent = new Intent(DeliveryOptionActivity.this, OrderListActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Records a full return. Each product line of the order gets the chosen reason_id, and
     * removed_quantity is set to the line's full quantity. The order row then gets the status,
     * "CANCELLED", the "Pending" flag, the current time and, when one is known, the last device
     * location.
     */
    private void updateTable(String reasonId, String status) {
        ContentValues values = new ContentValues();
        ArrayList<Product_info> data = db.getProductsByOrderId(String.valueOf(mOrderId));
        // One ContentValues is reused for every line. Each put overwrites the previous value, so
        // each update carries only the current line's quantity. If one line fails, its stack trace
        // is printed and the loop goes on to the next line.
        for (int i = 0; i < data.size(); i++) {
            values.put("reason_id", reasonId);
            values.put("removed_quantity", data.get(i).quantity);
            try {
                db.updateAllProductsStatus(values, String.valueOf(mOrderId), String.valueOf(data.get(i).invoice_line_id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ContentValues val = new ContentValues();
        val.put("status", status);
        val.put("cust_completed", "CANCELLED");
        val.put("cust_completed_flag", "Pending");
        val.put("cust_completed_time", Utility.getTime());

        // mCurrentLocation is a static field that can still be null. In that case the delivery_lat
        // and delivery_lon columns are left out of the update.
        if (LocusLocationService.mCurrentLocation != null) {
            val.put("delivery_lat", LocusLocationService.mCurrentLocation.getLatitude());
            val.put("delivery_lon", LocusLocationService.mCurrentLocation.getLongitude());
        }
        // Any exception from the order update is caught without being reported, and the caller
        // goes on to OrderListActivity either way.
        try {
            db.updateOrderTable(val, mOrderId);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the BaseActivity GPS and network check every time the screen comes to the
        // foreground, including the return from PaymentActivity.
        checkForGpsNNet(this);
    }

}
