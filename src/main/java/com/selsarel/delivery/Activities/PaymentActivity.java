/*
 * Runs the payment step of a delivery. It loads the current order, its products and its recorded
 * payment modes from the local database, works out how much is still due, and lets the courier
 * split that amount between cash and two voucher entries, Sodexo and ticket. init does all loading
 * and wiring once, and the two text watchers then keep the cash, Sodexo and ticket amounts in step
 * through shared fields. The proceed button stores the split in the order table and opens
 * SignatureActivity. The online path goes from the Razorpay button to a server request for an
 * invoice id, then to the onResultShow callback, then to startPayment, which opens Razorpay
 * Checkout for the due amount.
 */
package com.selsarel.delivery.Activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsarel.delivery.AsyncTask.SendObjectAsynTask;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Payment_mode_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Constants;
import com.selsarel.delivery.Utilities.MyLog;
import com.selsarel.delivery.Utilities.Utility;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * As View.OnClickListener it serves only the Razorpay button. As PaymentResultListener it receives
 * the Checkout outcome. As ResponseServer it receives the reply to the invoice request sent by
 * SendObjectAsynTask.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener, PaymentResultListener, ResponseServer {
    private String mOrderId;
    private DbHandler db;
    private TextView mTvInvoiceAmount, mTvLeftAmount, mTvCashAmount, mTvLeftAmountFinal, mTvCashAmountFinal, mTvVoucherAmount, mTvTotalLeftAmount;
    private TextView  mTvSodexoAmount, mTvTicketAmount, mTvReturnedCounts;
    private EditText mEtSodexo, mEtTicket;
    private ImageView mIvCalculator;
    private Button mBtnProceed, mButtonRzrPay;
    /**
     * Voucher parts of the split, set only by the two text watchers and reset to 0 when an entry
     * is rejected or emptied.
     */
    private float mSodexoAmount = 0;
    private float mTicketAmount = 0;
    private Order_info mOrderInfo;
    /**
     * Shared money state. mPaidAmount sums the non-COD prepaid parts, and mLeftAmount is what is
     * still due after them. mCashAmount is the share of mLeftAmount left for cash, and
     * mVoucherAmount caps Sodexo plus ticket. removedItems is a running count that
     * calculateNewAmount adds to.
     */
    float mPaidAmount = 0, mLeftAmount = 0, mCashAmount = 0, mVoucherAmount = 0, removedItems = 0;
    private ArrayList<Payment_mode_info> mPaymentModeInfo;
    private ArrayList<Product_info> productList;
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // The order being paid is identified only by the id kept in AppPreferences, and every
        // database read below uses it.
        mOrderId = AppPreferences.getInstance(PaymentActivity.this).getOrderId();
        Log.d("OrderId: ", mOrderId);
        init();
    }

    private void init() {
        db = new DbHandler(this);
        mOrderInfo = db.getOrderByOrderId(mOrderId);
        productList = db.getProductsByOrderId(mOrderId);

        // The voucher cap counts only voucher-applicable products, and only the units still kept.
        // For example, quantity 3 with 1 removed at price 50 adds (3-1)*50 = 100.
        for(int i = 0; i<productList.size();i++){
            if(productList.get(i).is_voucher_applicable) {
                mVoucherAmount = mVoucherAmount + ((productList.get(i).quantity - productList.get(i).removed_item) * productList.get(i).price);
            }
        }

        mPaymentModeInfo = db.getPaymentInfoByOrderId(mOrderId);
        mBtnProceed = (Button) findViewById(R.id.btn_proceed);
        mTvInvoiceAmount = (TextView) findViewById(R.id.tv_invoice_amount);
        mTvLeftAmount = (TextView) findViewById(R.id.tv_left_amount);
        mTvCashAmount = (TextView) findViewById(R.id.tv_cash_amount);
        mTvLeftAmountFinal = (TextView) findViewById(R.id.tv_left_amount_);
        mTvCashAmountFinal = (TextView) findViewById(R.id.tv_cash_amount_);
        mTvTotalLeftAmount = (TextView) findViewById(R.id.tv_total_left_amount);
        mTvSodexoAmount = (TextView) findViewById(R.id.tv_sodexo_amount_);
        mTvTicketAmount = (TextView) findViewById(R.id.tv_ticket_amount_);
        mIvCalculator = (ImageView) findViewById(R.id.iv_calculator);
        mTvReturnedCounts = (TextView) findViewById(R.id.tv_returned_item_count);
        mButtonRzrPay = (Button) findViewById(R.id.btn_razorpay);
        mButtonRzrPay.setOnClickListener(this);

        mIvCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent launchIntent = new Intent();
                    // Targets the stock calculator by explicit package and class. If that app is
                    // absent, startActivity throws, and the catch shows a toast instead.
                    launchIntent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");
                    PaymentActivity.this.startActivity(launchIntent);
                }catch (Exception e) {
                    Toast.makeText(PaymentActivity.this, getString(R.string.app_not_available), Toast.LENGTH_LONG).show();
                }
            }
        });
        mTvVoucherAmount = (TextView) findViewById(R.id.tv_voucher_amount);
        mTvVoucherAmount.setText(getString(R.string.voucher_amount)+" "+getString(R.string.rupee_symbol)+" "+String.format("%.02f",mVoucherAmount));
        mEtSodexo = (EditText) findViewById(R.id.et_sodexo);
        mEtTicket = (EditText) findViewById(R.id.et_ticket);
        // Keeps the keyboard closed when the screen opens, so the voucher fields do not grab input
        // until they are tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mEtSodexo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sodexo may use only the part of the voucher cap not already taken by the ticket.
                // For example, cap 100 with ticket 30 leaves 70.
                float voucherLimit = mVoucherAmount-mTicketAmount;
                if (editable.length() > 0 && Float.parseFloat(String.valueOf(editable)) <= (voucherLimit) ) {
                    mCashAmount = mLeftAmount;
                    // The second check also requires ticket plus the typed value to fit within the
                    // amount due. With 250 due and ticket 30, an entry of 60 gives cash 250-90 =
                    // 160.
                    if (mCashAmount > 0 && (mTicketAmount+Integer.parseInt(String.valueOf(editable))) <= mCashAmount) {
                        mSodexoAmount = Integer.parseInt(String.valueOf(editable));
                        mCashAmount = mCashAmount - (mTicketAmount + mSodexoAmount);
                        mTvCashAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mCashAmount));
                        mTvCashAmountFinal.setText("" + String.format("%.02f", mCashAmount));
                        mTvSodexoAmount.setText("" + (String.format("%.02f", mSodexoAmount)));
                        mTvTicketAmount.setText(""+(String.format("%.02f", mTicketAmount)));
                        float total = mCashAmount+mSodexoAmount+mTicketAmount;
                        // In this branch cash, Sodexo and ticket add back up to mLeftAmount, so
                        // the remaining amount shown is zero up to float rounding.
                        mTvTotalLeftAmount.setText(String.valueOf(mLeftAmount - total));
                    } else {
                        Toast.makeText(PaymentActivity.this, R.string.amount_exceeded, Toast.LENGTH_SHORT).show();
                        mSodexoAmount = 0;
                        mCashAmount = mLeftAmount - (mSodexoAmount + mTicketAmount);
                        mTvCashAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mCashAmount));
                        mTvCashAmountFinal.setText("" + String.format("%.02f", mCashAmount));
                        mTvSodexoAmount.setText("" + (String.format("%.02f", mSodexoAmount)));
                        mTvTicketAmount.setText(""+(String.format("%.02f", mTicketAmount)));
                        float total = mCashAmount+mSodexoAmount+mTicketAmount;
                        mTvTotalLeftAmount.setText(String.valueOf(mLeftAmount - total));
                        // Clearing the field fires afterTextChanged again with empty text, which
                        // lands in the final else and resets Sodexo to 0 once more.
                        mEtSodexo.getText().clear();
                    }
                } else  if (editable.length() > 0 && Float.parseFloat(String.valueOf(editable)) > (voucherLimit) ) {
                    Toast.makeText(PaymentActivity.this, R.string.amount_exceeded, Toast.LENGTH_SHORT).show();
                    mSodexoAmount = 0;
                    mCashAmount = mLeftAmount - (mSodexoAmount + mTicketAmount);
                    mTvCashAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mCashAmount));
                    mTvCashAmountFinal.setText("" + String.format("%.02f", mCashAmount));
                    mTvSodexoAmount.setText("" + (String.format("%.02f", mSodexoAmount)));
                    mTvTicketAmount.setText(""+(String.format("%.02f", mTicketAmount)));
                    float total = mCashAmount+mSodexoAmount+mTicketAmount;
                    mTvTotalLeftAmount.setText(String.valueOf(mLeftAmount - total));
                    mEtSodexo.getText().clear();
                } else {
                    mSodexoAmount = 0;
                    mCashAmount = mLeftAmount - (mSodexoAmount + mTicketAmount);
                    mTvCashAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mCashAmount));
                    mTvCashAmountFinal.setText("" + String.format("%.02f", mCashAmount));
                    mTvSodexoAmount.setText("" + (String.format("%.02f", mSodexoAmount)));
                    mTvTicketAmount.setText(""+(String.format("%.02f", mTicketAmount)));
                    float total = mCashAmount+mSodexoAmount+mTicketAmount;
                    mTvTotalLeftAmount.setText(String.valueOf(mLeftAmount - total));
                }
            }
        });
        mEtTicket.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the Sodexo watcher. The ticket may use only the cap left after Sodexo,
                // and the rejection branches reset mTicketAmount and clear the ticket field
                // instead.
                float voucherLimit = mVoucherAmount-mSodexoAmount;
                if (editable.length() > 0 && Float.parseFloat(String.valueOf(editable)) <= (voucherLimit) ) {
                    mCashAmount = mLeftAmount;
                    if (mCashAmount > 0 && (mSodexoAmount+Integer.parseInt(String.valueOf(editable))) <= mCashAmount) {
                        mTicketAmount = Integer.parseInt(String.valueOf(editable));
                        mCashAmount = mCashAmount - (mTicketAmount + mSodexoAmount);
                        mTvCashAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mCashAmount));
                        mTvCashAmountFinal.setText("" + String.format("%.02f", mCashAmount));
                        mTvSodexoAmount.setText("" + (String.format("%.02f", mSodexoAmount)));
                        mTvTicketAmount.setText(""+(String.format("%.02f", mTicketAmount)));
                        float total = mCashAmount+mSodexoAmount+mTicketAmount;
                        mTvTotalLeftAmount.setText(String.valueOf(mLeftAmount - total));
                    } else {
                        Toast.makeText(PaymentActivity.this, R.string.amount_exceeded, Toast.LENGTH_SHORT).show();
                        mTicketAmount = 0;
                        mCashAmount = mLeftAmount - (mSodexoAmount + mTicketAmount);
                        mTvCashAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mCashAmount));
                        mTvCashAmountFinal.setText("" + String.format("%.02f", mCashAmount));
                        mTvSodexoAmount.setText("" + (String.format("%.02f", mSodexoAmount)));
                        mTvTicketAmount.setText(""+(String.format("%.02f", mTicketAmount)));
                        float total = mCashAmount+mSodexoAmount+mTicketAmount;
                        mTvTotalLeftAmount.setText(String.valueOf(mLeftAmount - total));
                        mEtTicket.getText().clear();
                    }
                } else if (editable.length() > 0 && Float.parseFloat(String.valueOf(editable)) > (voucherLimit) ) {
                    Toast.makeText(PaymentActivity.this, R.string.amount_exceeded, Toast.LENGTH_SHORT).show();
                    mTicketAmount = 0;
                    mCashAmount = mLeftAmount - (mSodexoAmount + mTicketAmount);
                    mTvCashAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mCashAmount));
                    mTvCashAmountFinal.setText("" + String.format("%.02f", mCashAmount));
                    mTvSodexoAmount.setText("" + (String.format("%.02f", mSodexoAmount)));
                    mTvTicketAmount.setText(""+(String.format("%.02f", mTicketAmount)));
                    float total = mCashAmount+mSodexoAmount+mTicketAmount;
                    mTvTotalLeftAmount.setText(String.valueOf(mLeftAmount - total));
                    mEtTicket.getText().clear();
                }else {
                    mTicketAmount = 0;
                    mCashAmount = mLeftAmount - (mSodexoAmount + mTicketAmount);
                    mTvCashAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mCashAmount));
                    mTvCashAmountFinal.setText("" + String.format("%.02f", mCashAmount));
                    mTvSodexoAmount.setText("" + (String.format("%.02f", mSodexoAmount)));
                    mTvTicketAmount.setText(""+(String.format("%.02f", mTicketAmount)));
                    float total = mCashAmount+mSodexoAmount+mTicketAmount;
                    mTvTotalLeftAmount.setText(String.valueOf(mLeftAmount - total));
                }
            }
        });
        mTvInvoiceAmount.setText(getString(R.string.rupee_symbol) + " " + mOrderInfo.order_value);
        // calculateNewAmount must run before removedItems is read below, because it is what fills
        // removedItems.
        float newAmount = calculateNewAmount();
        if (mPaymentModeInfo.size() > 0) {

            // Only non-COD payment modes count as already paid, because their paid_wallet_amount
            // was settled before delivery.
            for (int i = 0; i < mPaymentModeInfo.size(); i++) {
                if(!mPaymentModeInfo.get(i).payment_method.equalsIgnoreCase(Constants.GlobalConst.COD)) {
                    mPaidAmount = (mPaidAmount + mPaymentModeInfo.get(i).paid_wallet_amount);
                }
            }
            if(removedItems > 0){
                // With returns, the due amount is the reduced order value minus what was prepaid,
                // floored at zero. For example, new amount 400 and paid 150 give 250, while paid
                // 450 gives 0.
                if(mPaidAmount < newAmount){
                    mLeftAmount = (newAmount - mPaidAmount);
                }else{
                    mLeftAmount = 0;
                }
                mTvReturnedCounts.setVisibility(View.VISIBLE);
                mTvReturnedCounts.setText(getString(R.string.returned_items) + Math.round(removedItems));
            }else{
                mTvReturnedCounts.setVisibility(View.GONE);
                // Without returns, the full invoice value is used rather than newAmount.
                mLeftAmount = (mOrderInfo.order_value - mPaidAmount);
            }
            mCashAmount = mLeftAmount;
            mTvLeftAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mLeftAmount));
        } else {
            // With no payment-mode rows nothing is prepaid, so the whole order value, or the
            // reduced value after returns, is due.
            if(removedItems > 0){
                mLeftAmount = newAmount;
                mTvReturnedCounts.setVisibility(View.VISIBLE);
                mTvReturnedCounts.setText(getString(R.string.returned_items) + Math.round(removedItems));
            }else{
                mTvReturnedCounts.setVisibility(View.GONE);
                mLeftAmount = mOrderInfo.order_value;
            }
            mTvLeftAmount.setText(getString(R.string.rupee_symbol) + " " +String.format("%.02f",mLeftAmount));
            mCashAmount = mLeftAmount;
        }
        mTvCashAmount.setText(getString(R.string.rupee_symbol) + " " + String.format("%.02f", mCashAmount));
        mTvLeftAmountFinal.setText(""+String.format("%.02f",mLeftAmount));
        mTvCashAmountFinal.setText(""+String.format("%.02f",mCashAmount));
        mTvSodexoAmount.setText(""+mSodexoAmount);
        // At this point no voucher has been entered, so cash equals the amount due and the
        // remaining amount starts at zero.
        float collected = (mCashAmount+mSodexoAmount);
        float remaining = mLeftAmount - collected;
        mTvTotalLeftAmount.setText(String.valueOf(remaining));
        // balance is fixed here from the values at init. The click handler tests this captured
        // value, while the amounts it stores are read from the fields at click time.
        final float balance = remaining;
        mBtnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(balance > 0) {
                    Toast.makeText(PaymentActivity.this, R.string.colect_amount, Toast.LENGTH_SHORT).show();
                }else {

                    // The chosen split is written as strings under the cod, sodexo and ticket
                    // columns of this order's row before moving to the signature screen. An
                    // exception from the update is swallowed, so navigation still happens.
                    ContentValues values = new ContentValues();
                    values.put("cod", String.valueOf(mCashAmount));
                    values.put("sodexo", String.valueOf(mSodexoAmount));
                    values.put("ticket", String.valueOf(mTicketAmount));
                    try {
                        db.updateOrderTable(values, mOrderId);
                    } catch (Exception e) {

                    }
                    Intent i = new Intent(PaymentActivity.this, SignatureActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    //Calculate the new order value if items were removed from the order
    private float calculateNewAmount(){
        // removedTotal holds the kept value of products that had returns, net of new_discount_amt,
        // and keptTotal holds the unchanged sub_total of untouched products.
        float totalSubTotal = 0, removedTotal = 0, keptTotal = 0, result = 0;
        for(int i = 0; i<productList.size();i++){
            if(productList.get(i).removed_item > 0){
                removedItems = removedItems + productList.get(i).removed_item;
                // For a product with returns, only the units not removed are charged, less its new
                // discount. For example, quantity 2, 1 removed, price 100 and discount 10 give
                // (2-1)*100-10 = 90.
                removedTotal = removedTotal+((productList.get(i).quantity-productList.get(i).removed_item)*productList.get(i).price) - productList.get(i).new_discount_amt;
            }else{
                keptTotal = keptTotal+productList.get(i).sub_total;
            }
        }
        // If some items remain, whatever part of order_value is not covered by product sub_totals
        // (charges outside the lines) is carried over. For example, order_value 500 with
        // sub_totals 190 and 200, plus recomputed parts 90 and 200, gives (500-390)+90+200 = 400.
        // If every item was returned, only the recomputed line totals are used.
        if(Math.round(removedItems) != Math.round((mOrderInfo.item_count))){
            for(int i = 0; i<productList.size();i++){
                totalSubTotal = totalSubTotal+productList.get(i).sub_total;
            }
            result = (mOrderInfo.order_value-totalSubTotal)+removedTotal+keptTotal;
        }else{
            result = removedTotal+keptTotal;
        }
return result;
    }

    @Override
    public void onPaymentSuccess(String s) {
        // Checkout results are only logged here; neither callback changes the order or the screen.
        Log.d("RazorPay:","Success- "+s);
    }

    @Override
    public void onPaymentError(int i, String s) {
        Log.e("RazorPay:","Error- "+s);
    }

    @Override
    public void onClick(View v) {
        // Only the Razorpay button uses this listener. It asks the server for an invoice only when
        // a network connection is reported, and otherwise shows a toast.
        if(Utility.isNetworkConnected(this)) {
            getRazorPayInvoice();
        }else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    //Getting Invoice Id from server
    private void getRazorPayInvoice(){
        try{
            JSONObject json = new JSONObject();
            json.put("sale_order_id", mOrderInfo.sale_order_id);
            json.put("app_device_id", Utility.getDeviceId(this));
            // The invoice request sends the amount still due, after prepaid parts and returns.
            json.put("amount", mLeftAmount);
            // The reply arrives asynchronously in onResultShow(tag, response) or onResultError,
            // which is where the payment flow continues.
            new SendObjectAsynTask(this, this, "getRazorpayInvoiceId", "razorpay.auth.config", "set_tour_data", json.toString()).execute();
        }catch (Exception e){
            e.printStackTrace();
            MyLog.e(TAG, e);
        }
    }
    /**
     * Opens Razorpay Checkout for the invoice id the server returned. The option keys are read
     * from string resources, and the amount sent is the current mLeftAmount.
     */
    public void startPayment(String invoice_id){

        final Activity activity = this;

        final Checkout co = new Checkout();
        co.setImage(R.drawable.sq_logo);

        try{
            JSONObject options = new JSONObject();
            options.put(getString(R.string.name), mOrderInfo.customer_name);
            options.put(getString(R.string.description),"Order #"+invoice_id);
            options.put(getString(R.string.invoice_id), invoice_id);
            options.put(getString(R.string.currency), getString(R.string.inr));
            options.put(getString(R.string.type), getString(R.string.ecod));
            options.put(getString(R.string.ecod), true);
            options.put(getString(R.string.view_less), 1);
            // Razorpay takes the amount due in the smallest currency unit. For example, 499.5
            // becomes "49950.0".
            String amount = String.valueOf(mLeftAmount*100);
            options.put(getString(R.string._amount), amount);
            // Any failure while building the options or opening Checkout is logged, and no payment
            // is started.
            co.open(activity, options);
        }catch (Exception e){
            Log.e("","Error in starting Razorpay Checkout",e);
        }
    }

    @Override
    public void onResultError(String error) {
        // Any failed server request is reported to the user as a connectivity problem.
        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> list, String tag) {

    }

    @Override
    public void onResultShow(String tag, String response) {
        Log.d("invoice response", response);
        try {
            JSONObject json = new JSONObject(response);
            // Status 1 carries an invoice id and starts the payment; 2, 3 and 0 show distinct
            // messages. Any other status, or a reply that fails JSON parsing, is silently ignored.
            if (json.getString("status").equals("1")) {
                startPayment(json.getString("razorpay_invoice_id"));
            } else if (json.getString("status").equals("2")) {
                Toast.makeText(this, R.string.sale_order_not_exist, Toast.LENGTH_LONG).show();
            }else if (json.getString("status").equals("3")) {
                Toast.makeText(this, R.string.can_not_process_this_order, Toast.LENGTH_LONG).show();
            }else if (json.getString("status").equals("0")) {
                Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs BaseActivity's checkForGpsNNet each time the screen comes back to the foreground,
        // not only on first creation.
        checkForGpsNNet(this);
    }
}
