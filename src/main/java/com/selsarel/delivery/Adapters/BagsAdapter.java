/*
 * Binds the bag rows of a pickup screen, choosing each row's button label from the bag's state,
 * its delivery boy code, the vehicle skill stored in DbHandler and the row position. A tap acts on
 * the label text: pickup calls scanBag on the hosting RoutePickupActivity, adhoc opens
 * ScanAdhocActivity with the bag name, and any other label does nothing. Each row also lists every
 * order in the database as order-ref and invoice-ref chips, so all rows show the same orders.
 */
package com.selsarel.delivery.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.selsarel.delivery.Activities.RoutePickupActivity;
import com.selsarel.delivery.Activities.ScanAdhocActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.OnDataChange;
import com.selsarel.delivery.Models.Bag_info;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.Constants;

import java.util.ArrayList;

public class BagsAdapter extends RecyclerView.Adapter<BagsAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<Bag_info> mBagList;
    private IntentIntegrator integrator;
    private DbHandler db;
    private OnDataChange mOnDataChange;

    /**
     * Opens its own DbHandler, which every bind reads for the vehicle skill and the order list.
     */
    public BagsAdapter(Activity activity, ArrayList<Bag_info> mBagList, OnDataChange mOnDataChange) {
        this.activity = activity;
        this.mBagList = mBagList;
        this.mOnDataChange = mOnDataChange;
        db = new DbHandler(activity);
        //Initialize Intent integator
        integrator = new IntentIntegrator(activity);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("Scan Code");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainGroup = activity.getLayoutInflater().inflate(R.layout.bags_list_item, parent, false);
        ViewHolder holder = new ViewHolder(mainGroup);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.textView.setText(mBagList.get(position).bag);

        // A picked bag shows the delivery boy code when one is set, and otherwise the picked text,
        // both in green; neither label matches an action in the click handler.
        if (mBagList.get(position).state.equalsIgnoreCase("Picked")) {
            if (mBagList.get(position).deliveryboy_code != null && !mBagList.get(position).deliveryboy_code.isEmpty()) {
                holder.btnPick.setText(mBagList.get(position).deliveryboy_code);

                holder.btnPick.setTextColor(activity.getResources().getColor(R.color.app_dark_green));
                holder.btnPick.setBackgroundResource(R.drawable.green_filled_rectround);
            } else {
                holder.btnPick.setText(activity.getString(R.string.picked));

                holder.btnPick.setTextColor(activity.getResources().getColor(R.color.app_dark_green));
                holder.btnPick.setBackgroundResource(R.drawable.green_filled_rectround);
            }
        } else {
            // For bikes, only the row at position 0 offers pickup and other unpicked rows offer
            // adhoc. Example: with three bags where row 0 is already picked, rows 1 and 2 both
            // show adhoc and no row shows pickup. Other vehicle skills show pickup on every
            // unpicked row.
            if (db.getMaindata().vehicle_skill.equalsIgnoreCase("bike")) {
                if (position == 0) {
                    holder.btnPick.setText(activity.getString(R.string.pickup));
                    holder.btnPick.setTextColor(activity.getResources().getColor(R.color.app_orange));
                    holder.btnPick.setBackgroundResource(R.drawable.orange_stroke_rectround);
                } else {
                    holder.btnPick.setText(activity.getString(R.string.adhoc));
                    holder.btnPick.setTextColor(activity.getResources().getColor(R.color.app_orange));
                    holder.btnPick.setBackgroundResource(R.drawable.orange_stroke_rectround);
                }
            } else {
                holder.btnPick.setText(activity.getString(R.string.pickup));
                holder.btnPick.setTextColor(activity.getResources().getColor(R.color.app_orange));
                holder.btnPick.setBackgroundResource(R.drawable.orange_stroke_rectround);
            }
        }

        // PRIMARY, ignoring case, loads the delivery bag drawable through Glide; any other type
        // sets the saddle bag icon directly.
        if (mBagList.get(position).bag_type.equalsIgnoreCase(Constants.GlobalConst.PRIMARY)) {
            Glide.with(activity)
                    .load(R.drawable.delivery_bag)
                    .into(holder.mIvBag);
        } else {
            holder.mIvBag.setImageResource(R.drawable.ic_saddle_bag);
        }
        holder.btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strBtn = holder.btnPick.getText().toString();
                // Labels are matched against the same string resources set above, so the action
                // follows whatever label was bound. The cast means a pickup tap needs the adapter
                // to be hosted by RoutePickupActivity.
                if (strBtn.equalsIgnoreCase(activity.getString(R.string.pickup))) {
                    ((RoutePickupActivity) activity).scanBag(mBagList.get(position).bag);
                } else if (strBtn.equalsIgnoreCase(activity.getString(R.string.adhoc))) {
                    Intent intent = new Intent(activity, ScanAdhocActivity.class);
                    intent.putExtra("bag", mBagList.get(position).bag);
                    activity.startActivity(intent);
                }
            }
        });

        // Holders are recycled, so both chip layouts are emptied before the orders are added
        // again; without this, each rebind would append another set of chips.
        ArrayList<Order_info> mList = db.getAllOrders();
        holder.mOrdersLayout.removeAllViews();
        holder.mLayoutInvoices.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            // One params object serves both chips of an order: wrap-content size with a 10 pixel
            // right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 10, 0);
            TextView mTvOrders = new TextView(activity);
            // Text size is in sp, and padding is in pixels: 10 left and right, 4 top and bottom.
            mTvOrders.setTextSize(12);
            mTvOrders.setPadding(10, 4, 10, 4);
            mTvOrders.setLayoutParams(params);
            mTvOrders.setBackgroundResource(R.drawable.green_oval_background);
            mTvOrders.setText(mList.get(i).order_ref);
            holder.mOrdersLayout.addView(mTvOrders);

            TextView mTvInvoices = new TextView(activity);
            mTvInvoices.setTextSize(12);
            mTvInvoices.setPadding(10, 4, 10, 4);
            mTvInvoices.setLayoutParams(params);
            mTvInvoices.setTextColor(activity.getResources().getColor(R.color.white));
            mTvInvoices.setBackgroundResource(R.drawable.dark_green_oval_background);
            mTvInvoices.setText(mList.get(i).invoice_ref);
            holder.mLayoutInvoices.addView(mTvInvoices);
        }
    }

    @Override
    public int getItemCount() {
        return mBagList.size();
    }

    /**
     * Only the list reference is replaced; the caller must notify the adapter for the rows to
     * redraw.
     */
    public void updateBags(ArrayList<Bag_info> mBagList) {
        this.mBagList = mBagList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView, mTvOrders, mTvInvoices;
        private Button btnPick;
        private ImageView mIvBag;
        private LinearLayout mOrdersLayout, mLayoutInvoices;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_bag_name);
            btnPick = itemView.findViewById(R.id.btn_pickup);
            mIvBag = itemView.findViewById(R.id.image);
            mOrdersLayout = itemView.findViewById(R.id.layout_orders);
            mLayoutInvoices = itemView.findViewById(R.id.layout_invoices);
        }
    }
}
