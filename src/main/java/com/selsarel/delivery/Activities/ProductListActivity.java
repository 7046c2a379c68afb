/*
 * Shows the products of the order whose id is stored in preferences, with header details from the
 * same database row. The "is_editable" launch extra is passed to ProductsListAdapter and sets the
 * button. In editable mode it reads review order and opens ReturnedItemActivity; otherwise it
 * reads next and opens DeliveryOptionActivity. Either way this screen finishes after starting the
 * next one.
 */
package com.selsarel.delivery.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsarel.delivery.Adapters.ProductsListAdapter;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;

import java.util.ArrayList;

public class ProductListActivity extends BaseActivity {
    private TextView mTvCustomerName;
    private TextView mTvOrderNo;
    private TextView mTvInvoiceNo;
    private TextView mTvCounts;
    private Button mBtnNext;
    private RecyclerView mRecyclerView;
    private ProductsListAdapter mAdapter;
    private ArrayList<Product_info> mProductList = new ArrayList<>();
    private DbHandler db;
    private String mOrderId;
    private Order_info mOrder;
    private boolean mIsEditable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        mOrderId = AppPreferences.getInstance(this).getOrderId();
        Log.d("OrderId: ", mOrderId);
        // getExtras must not be null, so this screen needs an extras bundle at launch; a missing
        // is_editable key reads as false.
        mIsEditable = getIntent().getExtras().getBoolean("is_editable");
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks GPS and network each time the screen returns to the foreground.
        checkForGpsNNet(this);
    }

    private void init() {
        db = new DbHandler(ProductListActivity.this);
        mOrder = db.getOrderByOrderId(mOrderId);
        mProductList = db.getProductsByOrderId(mOrderId);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mTvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
        mTvInvoiceNo = (TextView) findViewById(R.id.tv_invoice_ref);
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        mTvCounts = (TextView) findViewById(R.id.tv_counts);
        mTvCustomerName.setText(mOrder.customer_name);
        mTvInvoiceNo.setText(mOrder.invoice_ref);
        mTvOrderNo.setText(mOrder.order_no);
        // item_count is rounded for display, e.g. 12.0 shows as 12 after the items label.
        mTvCounts.setText(getString(R.string.items) + String.valueOf(Math.round(mOrder.item_count)));
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_products);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new ProductsListAdapter(this, mProductList, mIsEditable);
        mRecyclerView.setAdapter(mAdapter);

        if (mIsEditable) {
            mBtnNext.setText(R.string.review_order);
        } else {
            mBtnNext.setText(R.string.next);
        }
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mIsEditable) {
                        Intent intent = new Intent(ProductListActivity.this, ReturnedItemActivity.class);
                        startActivity(intent);
                        // Finishing here keeps only the next step on the back stack for this
                        // order.
                        finish();
                    } else {
                        Intent intent = new Intent(ProductListActivity.this, DeliveryOptionActivity.class);
                        startActivity(intent);
                        finish();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
