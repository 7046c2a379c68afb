/*
 * Summarizes the returns for the order whose id is stored in preferences. Only products with a
 * removed quantity are listed. Returned items and a recalculated amount are shown against the
 * order's item count and order_value. Confirm opens PaymentActivity and leaves this screen on the
 * back stack.
 */
package com.selsarel.delivery.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsarel.delivery.Adapters.ReturnedItemsAdapter;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;

import java.util.ArrayList;

public class ReturnedItemActivity extends BaseActivity {

    private Button mBtnConfirm;
    private String mOrderId;
    private TextView mTvAmount,mTvItem,mTvTitle;
    private Order_info mOrderInfo;
    private DbHandler db;
    private LinearLayout mLayoutNoReturn;
    private RecyclerView mRecyclerView;
    private ReturnedItemsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returned_item);
        mOrderId = AppPreferences.getInstance(this).getOrderId();
        init();
    }

    private void init() {
        db = new DbHandler(ReturnedItemActivity.this);
        mOrderInfo = db.getOrderByOrderId(mOrderId);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mTvAmount = (TextView) findViewById(R.id.tv_new_amount);
        mTvItem = (TextView) findViewById(R.id.tv_counts);
        mTvTitle = (TextView) findViewById(R.id.tv_order);
        mLayoutNoReturn = (LinearLayout) findViewById(R.id.ll_no_return);
        mTvTitle.setText(getString(R.string.return_text)+" - "+mOrderInfo.order_ref);
        float mNewAmount = 0.0f;
        float mCountItem = 0.0f;
        ArrayList<Product_info> mProductInfoList = new ArrayList<>();
        ArrayList<Product_info> mProductList = db.getProductsByOrderId(mOrderId);
        // Returned products add (quantity − removed) × price − new_discount_amt and the rest add
        // their sub_total, e.g. quantity 5, removed 2, price 10 and discount 3 add 27.
        for (int i = 0; i < mProductList.size(); i++) {

            if (mProductList.get(i).removed_item > 0.0f) {
                mProductInfoList.add(mProductList.get(i));
                mCountItem = mCountItem + mProductList.get(i).removed_item;
                mNewAmount = mNewAmount + (((mProductList.get(i).quantity - mProductList.get(i).removed_item)
                        * mProductList.get(i).price) - mProductList.get(i).new_discount_amt);
            } else {
                mNewAmount = mNewAmount + mProductList.get(i).sub_total;
            }
        }
        float mShippingAmount = 0.0f;
        // Shipping is whatever order_value exceeds the sum of all sub_totals, kept only when the
        // rounded returned count differs from the rounded item count, e.g. order_value 120 over
        // sub_totals of 110 adds 10.
        if (Math.round(mCountItem) != Math.round(mOrderInfo.item_count)) {
            float subTotal = 0.0f;
            for (int i = 0; i < mProductList.size(); i++) {
                subTotal = subTotal + mProductList.get(i).sub_total;
            }
            mShippingAmount = mOrderInfo.order_value - subTotal;
        }
        // Formats to two decimals using the device's default locale.
        String netAmount = String.format("%.02f", (mNewAmount + mShippingAmount));
        mTvItem.setText(getString(R.string.items) + Math.round(mCountItem) + "/" + Math.round(mOrderInfo.item_count));
        mTvAmount.setText(getString(R.string.new_amt )+ netAmount+ "/" +mOrderInfo.order_value );
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_returned_items);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if(mProductInfoList.size()>0){
            mLayoutNoReturn.setVisibility(View.GONE);
            mAdapter = new ReturnedItemsAdapter(this, mProductInfoList);
            mRecyclerView.setAdapter(mAdapter);
        }else{
            mLayoutNoReturn.setVisibility(View.VISIBLE);
            // With no returns, the computed amount is replaced by order_value shown against
            // itself.
            mTvAmount.setText(getString(R.string.new_amt )+ mOrderInfo.order_value + "/" +mOrderInfo.order_value );
        }

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReturnedItemActivity.this,PaymentActivity.class);
                // This screen is not finished, so the back key returns here from payment.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForGpsNNet(this);
    }
}
