/*
 * Binds delivery orders to RecyclerView cards and moves each card through pick, navigate and
 * cancel. The text on a card's pick/navigate button doubles as its state. While it reads the pick
 * label, every action is blocked whenever the lock flag is set. Picking runs either one confirm
 * dialog or a five-step confirmation chain, then writes picked=YES through DbHandler and asks the
 * OnLockChange listener to lock. Navigate opens a maps intent, and cancel shows a reason dialog
 * that marks each product of the order as removed and the order as fully returned before calling
 * onChange. Each card also runs a countdown to its cut-off time.
 */
package com.selsarel.delivery.Adapters;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsarel.delivery.Activities.BaseActivity;
import com.selsarel.delivery.Activities.ProductListActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.OnLockChange;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.Models.Sales_return_reason;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Services.LocusLocationService;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Constants;
import com.selsarel.delivery.Utilities.ToastUtils;
import com.selsarel.delivery.Utilities.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {

    /**
     * Used for string lookups, toasts, starting activities and as the owner of every Dialog built
     * here, so it must be a context that can host a dialog window.
     */
    private Context mContext;

    /**
     * The backing list; positions passed to the bind and click handlers index into it directly.
     */
    private List<Order_info> mList;
    /**
     * One DbHandler per adapter, shared by the pick, cancel and reason-list queries.
     */
    private DbHandler db;
    /**
     * Receives onLock(true) after a successful pick and onChange() after a cancellation.
     */
    private final OnLockChange mOnLock;
    /**
     * Set from outside through setLock; while true, any action on a card still in the pick state
     * only shows the please-unlock toast.
     */
    private boolean isLock;

    /**
     * Swaps the list reference only. It does not notify, so the caller has to call
     * notifyDataSetChanged or a similar method before the cards reflect the new data.
     */
    public void update(ArrayList<Order_info> mList) {
        this.mList = mList;
    }

    /**
     * Read at click time rather than bind time, so a change takes effect on existing cards without
     * rebinding.
     */
    public void setLock(boolean lock) {
        isLock = lock;
    }

    public OrderListAdapter(Context mContext, List<Order_info> mList, OnLockChange onLockChange) {
        this.mContext = mContext;
        this.mList = mList;
        db = new DbHandler(mContext);
        mOnLock = onLockChange;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_card, parent, false);
        return new OrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position) {
        // The order is fetched by adapter position, while the status checks further down use the
        // bound position argument.
        final Order_info mData = mList.get(holder.getAdapterPosition());

        holder.tvCustomerName.setText(mData.customer_name);

        // item_count is rounded to the nearest whole number before display, so 2.5 shows as 3.
        holder.mTvItemCounts.setText(String.valueOf(Math.round(mData.item_count)));
        holder.mTvStreet1.setText(mData.street);
        holder.mTvStreet2.setText(mData.street2);

        holder.mTvOrderRef.setText(mData.order_ref + " / " + mData.order_no);

        holder.mTvPaymentMode.setText(mData.payment_mode);
        holder.mTvLocality.setText(mData.locality);

        // The picked flag from the database decides the initial label. After updateOrderIsPicked
        // writes YES, later binds show the navigate label with its icon.
        if (mData.picked.equalsIgnoreCase(Constants.GlobalConst.NO)) {
            holder.mBtnPickNavigate.setText(mContext.getString(R.string.pick));
            holder.mBtnPickNavigate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shopping_cart, 0, 0, 0);

        } else {
            holder.mBtnPickNavigate.setText(mContext.getString(R.string.navigate));
            holder.mBtnPickNavigate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navigation, 0, 0, 0);

        }

        // A null or empty phone hides the call button entirely, so its click handler can never run
        // with no number.
        if (null == mData.phone || mData.phone.equals("")) {
            holder.mBtnCall.setVisibility(View.GONE);
        } else {
            holder.mBtnCall.setVisibility(View.VISIBLE);
        }
        // Any failure while parsing the cut-off time is swallowed, so the card still binds, just
        // without a running countdown.
        try {

            startTimer(mData.delivery_cut_off_time, holder);

        } catch (Exception e) {


        }
        holder.mBtnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calling is gated by the lock only while the card is still in the pick state;
                // once it shows navigate, the call always goes through.
                if (holder.mBtnPickNavigate.getText().equals(mContext.getString(R.string.pick))) {
                    if (isLock) {
                        ToastUtils.showMessage(mContext, mContext.getString(R.string.please_unlock));
                    } else {
                        Utility.callHelpline(mContext, mData.phone);
                    }
                } else {
                    Utility.callHelpline(mContext, mData.phone);
                }
            }
        });


        holder.mBtnCancelOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same gating as the call button: in the pick state the lock blocks the reason
                // dialog, and after picking it opens freely.
                if (holder.mBtnPickNavigate.getText().equals(mContext.getString(R.string.pick))) {
                    if (isLock) {
                        ToastUtils.showMessage(mContext, mContext.getString(R.string.please_unlock));
                    } else {
                        showReasonDialog(mData);
                    }
                } else {

                    showReasonDialog(mData);
                }

            }
        });


        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the card body in the pick state behaves like the pick button. In the
                // navigate state it opens the product list instead of the map.
                if (holder.mBtnPickNavigate.getText().equals(mContext.getString(R.string.pick))) {
                    if (isLock) {
                        ToastUtils.showMessage(mContext, mContext.getString(R.string.please_unlock));
                    } else {
                        openOrder(mData, position, holder);
                    }
                } else {
                    if (!StringUtils.isEmpty(mData.customer_started_flag)) {
                        // Same rule as in openOrder. An empty or null status is the only state
                        // that lets the product list open.
                        if (StringUtils.isEmpty(mList.get(position).status)) {
                            pickOrder(mData);
                        } else {
                            ToastUtils.showMessage(mContext, mContext.getString(R.string.order_already_processed));
                        }
                    } else {

                        if (holder.mBtnPickNavigate.getText().equals(mContext.getString(R.string.pick))) {
                            showAlertDialog(mData, holder, 0);
                        } else {
                            pickOrder(mData);
                        }
                    }
                }
            }
        });


        holder.mBtnPickNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.mBtnPickNavigate.getText().equals(mContext.getString(R.string.pick))) {
                    if (isLock) {
                        ToastUtils.showMessage(mContext, mContext.getString(R.string.please_unlock));
                    } else {
                        openOrder(mData, position, holder);
                    }
                } else {

                    // Latitude and longitude are parsed as floats first, so a non-numeric value
                    // ends in the NumberFormatException branch and a null one in the generic
                    // catch. Both show the same location-not-available toast.
                    try {
                        Intent navigation = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr="
                                        + Float.parseFloat(mData.latitude) + ", " + Float.parseFloat(mData.longitude)));
                        mContext.startActivity(navigation);

                    } catch (NumberFormatException e) {
                        ToastUtils.showMessage(mContext, mContext.getString(R.string.loc_not_available));
                    } catch (Exception e) {
                        ToastUtils.showMessage(mContext, mContext.getString(R.string.loc_not_available));
                    }
                }
            }
        });

        // A delivered, fully returned or partially returned order gets its stamp and loses its
        // action buttons. Any other status, including null, hides the stamp and shows the buttons
        // again, which matters because holders are recycled.
        if (mList.get(position).status != null && mList.get(position).status.equals("delivered")) {
            holder.mImageStamp.setVisibility(View.VISIBLE);
            holder.mImageStamp.setImageResource(R.drawable.delivered);
            holder.mLayoutButtons.setVisibility(View.GONE);
        } else if (mList.get(position).status != null && mList.get(position).status.equals("fully_return")) {
            holder.mImageStamp.setVisibility(View.VISIBLE);
            holder.mImageStamp.setImageResource(R.drawable.cancelled);
            holder.mLayoutButtons.setVisibility(View.GONE);
        } else if (mList.get(position).status != null && mList.get(position).status.equals("partially_return")) {
            holder.mImageStamp.setVisibility(View.VISIBLE);
            holder.mImageStamp.setImageResource(R.drawable.partial);
            holder.mLayoutButtons.setVisibility(View.GONE);
        } else {
            holder.mImageStamp.setVisibility(View.GONE);
            holder.mLayoutButtons.setVisibility(View.VISIBLE);
        }

    }

    /**
     * An empty or null status means the order has not been processed yet, as in the bind.
     */
    private void openOrder(Order_info mData, int position, OrderViewHolder mHolder) {
        // A non-empty customer_started_flag selects the single pickup confirmation. Otherwise the
        // five-step alert chain starts at index 0.
        if (!StringUtils.isEmpty(mData.customer_started_flag)) {
            if (StringUtils.isEmpty(mList.get(position).status)) {
                showPickupDialog(mData, mHolder);
            } else {
                ToastUtils.showMessage(mContext, mContext.getString(R.string.order_already_processed));
            }
        } else {

            if (mHolder.mBtnPickNavigate.getText().equals(mContext.getString(R.string.pick))) {
                showAlertDialog(mData, mHolder, 0);
            } else {
                pickOrder(mData);
            }
        }

    }

    private void showAlertDialog(final Order_info mData, final OrderViewHolder holder, final int position) {
        // The message comes from the dialog_message string array at this step's index, so the
        // array needs at least five entries for steps 0 to 4.
        String msg = mContext.getResources().getStringArray(R.array.dialog_message)[position];
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Even steps use the normal layout and odd steps the one with reversed buttons, so the OK
        // button changes side on each step (0, 2 and 4 normal; 1 and 3 reversed).
        if (position % 2 == 0) {
            dialog.setContentView(R.layout.dialog_confirm);
        } else {
            dialog.setContentView(R.layout.dialog_confirm_reverse_button);
        }
        ImageView imgDialogIcon = (ImageView) dialog.findViewById(R.id.iv_dialog_icon);
        imgDialogIcon.setImageResource(R.drawable.ic_alert);
        TextView mTextTitle = (TextView) dialog.findViewById(R.id.tv_title);
        mTextTitle.setText(mContext.getString(R.string.alert));
        TextView mTextMsg = (TextView) dialog.findViewById(R.id.tv_message);
        mTextMsg.setText(msg);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        // Cancel on any step ends the chain, and nothing is written.
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only OK on the last step (index 4) marks the order as picked. OK on steps 0 to 3
                // dismisses and opens the next step, so a full pick takes five confirmations.
                if (position == 4) {
                    holder.mBtnPickNavigate.setText(mContext.getString(R.string.navigate));
                    holder.mBtnPickNavigate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navigation, 0, 0, 0);
                    // The label changes first so the card shows navigate at once. The listener is
                    // then asked to lock, and the picked flag is persisted for later binds.
                    mOnLock.onLock(true);
                    updateOrderIsPicked(mData);
                } else {
                    showAlertDialog(mData, holder, position + 1);
                }
            }
        });
        dialog.show();
    }

    /**
     * Single-step variant of the pick confirmation with the layout's default text. Its OK has the
     * same effect as the final step of the alert chain.
     */
    public void showPickupDialog(final Order_info mData, final OrderViewHolder holder) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                holder.mBtnPickNavigate.setText(mContext.getString(R.string.navigate));
                holder.mBtnPickNavigate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navigation, 0, 0, 0);
                mOnLock.onLock(true);
                updateOrderIsPicked(mData);
            }
        });
        dialog.show();
    }

    /**
     * Persists picked=YES for this order id. A database exception is swallowed, so on failure the
     * card shows navigate but reverts to pick on the next bind.
     */
    private void updateOrderIsPicked(Order_info mData) {
        ContentValues values = new ContentValues();
        values.put("picked", Constants.GlobalConst.YES);

        try {
            db.updateOrderTable(values, String.valueOf(mData.order_id));
        } catch (Exception e) {
        }
    }

    /**
     * The order id travels through AppPreferences rather than the intent, so ProductListActivity
     * has to read it from there. The product list opens read-only through is_editable=false.
     */
    private void pickOrder(Order_info mData) {
        String mOrderId = String.valueOf(mData.order_id);

        try {
            Intent mIntent = new Intent(mContext, ProductListActivity.class);
            mIntent.putExtra("is_editable", false);
            AppPreferences.getInstance(mContext).setOrderId(mOrderId);
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showReasonDialog(final Order_info data) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_reason);
        TextView tvcustomer = (TextView) dialog.findViewById(R.id.tv_customer_name);
        TextView tvorderref = (TextView) dialog.findViewById(R.id.tv_order_ref);

        tvcustomer.setText(mContext.getString(R.string.customer_name) + data.customer_name);
        tvorderref.setText(mContext.getString(R.string.order_ref) + " :" + data.order_ref);
        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        // Radio buttons are added in the same order as reasonList, so a checked button's child
        // index in the group equals its index in reasonList.
        final List<Sales_return_reason> reasonList = db.getAllReasons();
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // one radio button per return reason
        for (int i = 0; i < reasonList.size(); i++) {
            RadioButton rbtn = new RadioButton(mContext);

            RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(mContext, null);
            rprms.setMargins(0, 5, 0, 5);
            rbtn.setLayoutParams(rprms);
            rbtn.setText(reasonList.get(i).reason);
            radioGroup.addView(rbtn);
        }
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When the GPS or network check fails, the OK click does nothing here and the
                // dialog stays open.
                if (!BaseActivity.checkForGpsNNet(mContext)) {
                } else {
                    // A result of -1 means no reason was picked, so the user is prompted and the
                    // dialog stays open.
                    if (radioGroup.getCheckedRadioButtonId() == -1) {
                        ToastUtils.showMessage(mContext, mContext.getResources().getString(R.string.select_reason));
                    }
                    else {
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        View radioButton = radioGroup.findViewById(selectedId);
                        // The child index maps back to the reason: with reasons loaded as [A, B,
                        // C], checking the second button gives idx 1 and reason B's reason_id.
                        int idx = radioGroup.indexOfChild(radioButton);
                        int reason_id = reasonList.get(idx).reason_id;
                        // The reason id is passed in the remarks parameter, which updateTable
                        // writes to each product's reason_id column.
                        updateTable(String.valueOf(reason_id), "fully_return", data.order_id);
                        dialog.dismiss();
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * A recycled card stops its countdown. OrderListActivity drops the adapter when it is
     * destroyed, which recycles every card.
     */
    @Override
    public void onViewRecycled(OrderViewHolder holder) {
        // Cancelling here keeps a timer from an off-screen card from writing into a view that may
        // be rebound to another order.
        super.onViewRecycled(holder);
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCustomerName;
        public TextView mTvTime;
        public TextView mTvItemCounts;
        public TextView mTvStreet1;
        public TextView mTvStreet2;
        public TextView mTvPaymentMode;
        public TextView mTvOrderRef;
        public Button mBtnCancelOrder;
        public Button mBtnPickNavigate;
        public TextView mBtnCall;
        public RelativeLayout mLayout;
        public LinearLayout mLayoutButtons;
        /**
         * Set by startTimer and cancelled both on rebind and on recycle, so each holder has at
         * most one running countdown.
         */
        public CountDownTimer countDownTimer;
        public ImageView mImageStamp;
        public TextView mTvLocality;

        public OrderViewHolder(View v) {
            super(v);
            tvCustomerName = (TextView) v.findViewById(R.id.tv_customer_name);
            mTvTime = (TextView) v.findViewById(R.id.tv_time_left);
            mTvItemCounts = (TextView) v.findViewById(R.id.tv_item_counts);
            mTvStreet1 = (TextView) v.findViewById(R.id.tv_street1);
            mTvStreet2 = (TextView) v.findViewById(R.id.tv_street2);
            mTvPaymentMode = (TextView) v.findViewById(R.id.tv_payment_mode);
            mTvOrderRef = (TextView) v.findViewById(R.id.tv_order_ref);
            mBtnCancelOrder = (Button) v.findViewById(R.id.btn_cancel_order);
            mBtnPickNavigate = (Button) v.findViewById(R.id.btn_pick_navigate);
            mBtnCall = (TextView) v.findViewById(R.id.btn_call);
            mLayout = (RelativeLayout) v.findViewById(R.id.layout_order_item);
            mLayoutButtons = (LinearLayout) v.findViewById(R.id.layout_buttons);
            mImageStamp = (ImageView) v.findViewById(R.id.iv_stamp);
            mTvLocality = (TextView) v.findViewById(R.id.tv_locality);
        }
    }


    private void startTimer(Float mTime, final OrderViewHolder holder) {
        // Holders are recycled, so the previous order's timer has to be cancelled first, even when
        // this order's time does not parse. Otherwise two timers would write to the same mTvTime.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
        // The float is split at its decimal point into two tokens; for example 14.3 gives "14" and
        // "3", both handed to Utility.timeLeft. A null time becomes the text "null" with a single
        // token, so the second nextToken throws and the caller's catch ends the bind of the timer.
        String time = String.valueOf(mTime);
        StringTokenizer stringTokenizer = new StringTokenizer(time, ".");
        String timeFinal = Utility.timeLeft(stringTokenizer.nextToken(), stringTokenizer.nextToken());

        // timeLeft's result is expected as hours:minutes; any other shape throws here or in
        // parseInt.
        StringTokenizer stringTokenizer1 = new StringTokenizer(timeFinal, ":");

        String hoursText = stringTokenizer1.nextToken();
        String minutesText = stringTokenizer1.nextToken();

        int hours = Integer.parseInt(hoursText);
        int min = Integer.parseInt(minutesText);

        // For example, a result of "01:30" gives 1 × 3,600,000 + 30 × 60,000 = 5,400,000 ms.
        int millis = (hours * 1000 * 60 * 60) + (min * 1000 * 60);

        // Ticks once a second, each time redrawing the remaining time.
        holder.countDownTimer = new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are split into hours, minutes and seconds for
                // display; 5,400,000 ms shows 01:30:00.
                int hour = (int) ((millisUntilFinished / 3600000) % 24);
                int min = (int) ((millisUntilFinished / 60000) % 60);
                int sec = (int) (millisUntilFinished / 1000) % 60;
                holder.mTvTime.setText(String.format("%02d:%02d:%02d", hour, min, sec));
            }

            public void onFinish() {
                // The final zero is set explicitly because the last tick can arrive before the
                // count reaches zero.
                holder.mTvTime.setText("00:00:00");

            }
        }.start();
    }

    private void updateTable(String remarks, String status, Integer id) {
        ContentValues values = new ContentValues();
        // Every product line of the order is marked as fully removed: its removed_quantity is set
        // to its whole quantity along with the chosen reason.
        ArrayList<Product_info> productList = db.getProductsByOrderId(String.valueOf(id));
        for (int i = 0; i < productList.size(); i++) {
            // The same ContentValues is reused, and each pass overwrites both keys before that
            // line's update, so no values leak from one product to the next.
            values.put("reason_id", remarks);
            values.put("removed_quantity", productList.get(i).quantity);
            try {
                // A failure on one product line is logged and the loop continues with the rest.
                db.updateAllProductsStatus(values, String.valueOf(id), String.valueOf(productList.get(i).invoice_line_id));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The order row is written after the product lines, marking it cancelled with a pending
        // completion flag and the current time.
        ContentValues values1 = new ContentValues();
        values1.put("status", status);
        values1.put("cust_completed", "CANCELLED");
        values1.put("cust_completed_flag", "Pending");
        values1.put("cust_completed_time", Utility.getTime());
        // Delivery coordinates come from the location service's last fix. When no fix exists yet,
        // the location columns are left out of the update.
        if (LocusLocationService.mCurrentLocation != null) {
            values1.put("delivery_lat", LocusLocationService.mCurrentLocation.getLatitude());
            values1.put("delivery_lon", LocusLocationService.mCurrentLocation.getLongitude());
        }

        try {
            db.updateOrderTable(values1, String.valueOf(id));
        } catch (Exception e) {
        }
        // Called even when the order update failed, because that exception is swallowed. The
        // listener is told a change happened either way.
        mOnLock.onChange();
    }


}
