/*
 * Lists order products in a RecyclerView, each row with its name and a button showing whether its
 * whole quantity is picked. Tapping an unpicked row opens a dialog with minus and plus controls
 * that step the picked count between zero and the ordered quantity. Each step is written to the
 * database through DbHandler right away. The OK button calls OnDataChange before closing. The
 * dialog's listeners share the adapter's picked, quantity and tvItems fields, so those fields hold
 * the state of the last dialog opened.
 */
package com.selsarel.delivery.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.OnDataChange;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.R;

import java.util.ArrayList;

public class NonCratableItemAdapter extends RecyclerView.Adapter<NonCratableItemAdapter.ViewHolder> {

    private ArrayList<Product_info> mItemList;
    private Activity activity;

    /**
     * Working picked count for the open dialog, kept as a float because it is copied straight from
     * picked_quantity.
     */
    float picked;
    int quantity;

    TextView tvItems;

    private DbHandler db;
    private OnDataChange mOnDataChange;

    public NonCratableItemAdapter(Activity activity, ArrayList<Product_info> mItemList, OnDataChange mOnDataChange) {
        this.activity = activity;
        this.mItemList = mItemList;
        this.mOnDataChange = mOnDataChange;

        db = new DbHandler(activity);
    }

    /**
     * Only swaps the list reference and does not notify the adapter, so the caller must trigger a
     * refresh itself.
     */
    public void updateProducts(ArrayList<Product_info> products) {
        this.mItemList = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(R.layout.noncrate_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.textView.setText(mItemList.get(position).product_name);

        // Both values are rounded before they are compared, so a quantity of 3.0 with 2.6 picked
        // counts as fully picked (3 == 3).
        if (Math.round(mItemList.get(position).quantity.floatValue()) == Math.round(mItemList.get(position).picked_quantity.floatValue())) {
            viewHolder.btnPick.setText(activity.getString(R.string.picked));
            viewHolder.btnPick.setTextColor(activity.getResources().getColor(R.color.app_dark_green));
            viewHolder.btnPick.setBackgroundResource(R.drawable.green_filled_rectround);
        } else {
            viewHolder.btnPick.setText(activity.getString(R.string.pickup));
            viewHolder.btnPick.setTextColor(activity.getResources().getColor(R.color.app_orange));
            viewHolder.btnPick.setBackgroundResource(R.drawable.orange_stroke_rectround);
        }

        viewHolder.btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only open the dialog while the button shows the pickup label, so rows
                // already marked picked ignore clicks.
                if (viewHolder.btnPick.getText().toString().equalsIgnoreCase(activity.getString(R.string.pickup))) {
                    showDialog(mItemList.get(position));
                }
            }
        });
    }


    private void showDialog(final Product_info product_info) {
        // Copies the row's values into the shared fields that the minus and plus listeners below
        // update.
        quantity = Math.round(product_info.quantity.floatValue());
        picked = product_info.picked_quantity;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelling turned off, OK is the only way to close the dialog, so onChange always
        // runs after edits.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.noncratable_item_dialog);

        TextView tv_name = (TextView) dialog.findViewById(R.id.tv_item_name);
        TextView tvSub = (TextView) dialog.findViewById(R.id.tv_remove_item);
        TextView tvAdd = (TextView) dialog.findViewById(R.id.tv_add_item);
        tvItems = (TextView) dialog.findViewById(R.id.tv_picked_counts);

        tv_name.setText(product_info.product_name);
        tvItems.setText(Math.round(picked) + "/" + quantity);

        tvSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at zero, so repeated minus taps cannot push a count of 0 below zero.
                if (picked > 0) {
                    ContentValues values = new ContentValues();
                    picked--;

                    // The float is stored in text form, so a count of 2 is written as "2.0".
                    values.put("picked_quantity", String.valueOf(picked));
                    // Each tap is saved at once and matched by invoice line and order id, so the
                    // steps persist even without a confirm step.
                    db.updateProductByInvoiceLineId(values, product_info.invoice_line_id, product_info.order_id);

                    tvItems.setText(Math.round(picked) + "/" + quantity);
                }
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with 2 of 3 picked one tap raises the count to 3, and the next tap
                // shows the quantities-picked toast instead.
                if (picked < quantity) {
                    ContentValues values = new ContentValues();
                    picked++;

                    values.put("picked_quantity", String.valueOf(picked));
                    db.updateProductByInvoiceLineId(values, product_info.invoice_line_id, product_info.order_id);

                    tvItems.setText(Math.round(picked) + "/" + quantity);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.quantities_picked), Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the listener before dismissing, so it can reload the rows and show the
                // new picked state.
                mOnDataChange.onChange();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private Button btnPick;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row layout and the dialog layout both use the tv_item_name id.
            textView = (TextView) itemView.findViewById(R.id.tv_item_name);
            btnPick = (Button) itemView.findViewById(R.id.btn_pickup);
        }
    }

}
