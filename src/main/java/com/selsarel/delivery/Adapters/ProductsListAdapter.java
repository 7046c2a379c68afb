/*
 * Lists an order's products in a RecyclerView and, in editable mode, lets the user record how many
 * units of a product are being returned and why. Tapping a row's edit icon opens a dialog. The
 * dialog's counter and reason checkboxes write into two adapter fields, removedQuantity and
 * reasonIds, which every dialog this adapter opens shares. Confirming recomputes the line's
 * discount from the database rules, stores the reasons, removed count and new discount through
 * DbHandler, then reloads the order's products and rebinds every row. Cancelling or a successful
 * save resets both fields.
 */
package com.selsarel.delivery.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Discount_desc_rule;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.Models.Sales_return_reason;
import com.selsarel.delivery.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProductsListAdapter extends RecyclerView.Adapter<ProductsListAdapter.ViewHolder> {

    private ArrayList<Product_info> mList;
    private Activity activity;
    private boolean mIsEditable;
    private DbHandler db;
    /**
     * Points at the counter view of the dialog most recently opened; the plus and minus handlers
     * rewrite its text after each change.
     */
    TextView tvItemCount;
    /**
     * Working count of units marked as returned in the open dialog; the plus and minus handlers
     * keep it between 0 and the product's rounded quantity.
     */
    float removedQuantity = 0;
    /**
     * Comma-separated reason ids selected in the open dialog, e.g. "2,5"; it is null when the
     * product had no stored reason.
     */
    String reasonIds = "";


    /**
     * Builds its own DbHandler from the activity; the list is shown as passed until a dialog save
     * replaces it with a fresh query result.
     */
    public ProductsListAdapter(Activity activity, ArrayList<Product_info> list, boolean isEditable) {
        this.activity = activity;
        this.mList = list;
        this.mIsEditable = isEditable;
        this.db = new DbHandler(this.activity);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.product_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductsListAdapter.ViewHolder viewHolder, int position) {
        viewHolder.mTvProduct.setText(mList.get(position).product_name);

        // Editable rows show returned over ordered, so 2 removed out of 5 reads "2/5"; read-only
        // rows show only the rounded quantity and hide the edit icon.
        if (mIsEditable) {
            viewHolder.mTvCount.setText(Math.round(mList.get(position).removed_item) + "/" + Math.round(mList.get(position).quantity));
            viewHolder.mIvEdit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTvCount.setText(String.valueOf(Math.round(mList.get(position).quantity)));
            viewHolder.mIvEdit.setVisibility(View.GONE);
        }

        // Reads the position at click time rather than the bound position, so the dialog opens for
        // whatever item the row holds after moves or reloads.
        viewHolder.mIvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReturnDialog(mList.get(viewHolder.getAdapterPosition()));


            }
        });

    }

    /**
     * Seeds the dialog from the product's stored state and builds one checkbox per reason from the
     * database; nothing is written until the OK handler runs.
     */
    private void showReturnDialog(final Product_info product_info) {

        final int quantity = Math.round(product_info.quantity);
        // A stored count that rounds to zero, such as 0.4, restarts the counter at 0.
        if (Math.round(product_info.removed_item) > 0) {
            removedQuantity = product_info.removed_item;
        } else {
            removedQuantity = 0;
        }

        reasonIds = product_info.reason_id;

        List<String> removedId = new ArrayList();

        if (product_info.reason_id != null) {

            // Splits on commas and drops surrounding whitespace, so "2 , 5" gives "2" and "5"; the
            // result is only used to pre-check boxes.
            removedId = Arrays.asList(product_info.reason_id.split("\\s*,\\s*"));
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_return);

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        TextView tvAddItem = (TextView) dialog.findViewById(R.id.tv_add_item);
        TextView tvRemoveItem = (TextView) dialog.findViewById(R.id.tv_remove_item);
        tvItemCount = (TextView) dialog.findViewById(R.id.tv_remove_counts);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout);

        tvItemCount.setText(Math.round(removedQuantity) + "/" + quantity);

        tvAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upper bound is the rounded quantity, so a product of 5 units allows at most
                // 5 to be returned.
                if (removedQuantity < quantity) {
                    removedQuantity = removedQuantity + 1;
                    tvItemCount.setText(Math.round(removedQuantity) + "/" + quantity);
                }

            }
        });

        tvRemoveItem.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                if (removedQuantity > 0) {
                    removedQuantity = removedQuantity - 1;
                    tvItemCount.setText(Math.round(removedQuantity) + "/" + quantity);
                }
            }
        });

        final List<Sales_return_reason> reasonList = db.getAllReasons();


        for (int i = 0; i < reasonList.size(); i++) {

            CheckBox checkBox = new CheckBox(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 10, 0, 10);
            checkBox.setText(reasonList.get(i).reason);

            // A reason box starts checked only if its numeric id, as text, appears among the
            // stored ids.
            if (removedId.size() > 0) {
                if (removedId.contains(String.valueOf(reasonList.get(i).reason_id))) {

                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

            } else {
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Log.d("checkbox is: ", buttonView.getText().toString());

                    // Boxes are matched back to reasons by their label, ignoring case, not by
                    // their position in the layout.
                    if (!isChecked) {
                        // Unchecking rebuilds a mutable list, removes the first occurrence of the
                        // matching id and joins the rest, so "2,5" minus 5 gives "2".
                        List<String> temp = new ArrayList<>(Arrays.asList(reasonIds.split("\\s*,\\s*")));

                        for (int i = 0; i < reasonList.size(); i++) {
                            if (buttonView.getText().toString().equalsIgnoreCase(reasonList.get(i).reason)) {
                                temp.remove(String.valueOf(reasonList.get(i).reason_id));
                                break;
                            }
                        }
                        reasonIds = StringUtils.join(temp, ",");

                    } else {
                        // Checking appends the id of every reason whose label matches, and starts
                        // the string fresh when it is empty or null.
                        for (int i = 0; i < reasonList.size(); i++) {
                            if (buttonView.getText().toString().equalsIgnoreCase(reasonList.get(i).reason)) {
                                if (StringUtils.isNotEmpty(reasonIds)) {
                                    reasonIds += "," + reasonList.get(i).reason_id;
                                } else {
                                    reasonIds = String.valueOf(reasonList.get(i).reason_id);
                                }

                            }
                        }
                    }
                }
            });

            layout.addView(checkBox, params);
        }


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A zero count clears the reasons, so the line is saved without any reason.
                if (Math.round(removedQuantity) <= 0) {
                    reasonIds = "";
                }

                if (reasonIds != null) {
                    ArrayList<Discount_desc_rule> discountlist = db.getDiscountDescriptionList(String.valueOf(product_info.invoice_line_id), String.valueOf(product_info.order_id));

                    double new_discountAmount = 0;

                    // Each rule whose max_qty_apply is still met by the kept units adds its full
                    // discountamt; with 5 ordered, 0 returned and a max of 4, the whole amount is
                    // added.
                    for (int i = 0; i < discountlist.size(); i++) {


                        // Kept units are quantity minus removedQuantity; with 5 ordered and 2
                        // returned, 3 are kept, so a rule with max 4 and amount 10 gives round(10)
                        // * 3 / 4 = 7, the remainder dropped.
                        if (quantity - removedQuantity >= discountlist.get(i).max_qty_apply) {

                            new_discountAmount = new_discountAmount + discountlist.get(i).discountamt;

                        } else {

                            // Below the rule's quantity the discount is prorated (integer arithmetic)
                            float discountAmt = Math.round(discountlist.get(i).discountamt) * (Math.round(quantity - removedQuantity)) / Math.round(discountlist.get(i).max_qty_apply);

                            new_discountAmount = new_discountAmount + discountAmt;
                        }
                    }


                    // Splitting and re-joining the ids strips any spaces around commas before the
                    // string is stored.
                    List<String> temp = Arrays.asList(reasonIds.split("\\s*,\\s*"));
                    reasonIds = StringUtils.join(temp, ",");

                    // There are three outcomes. Units returned with at least one reason saves and
                    // closes the dialog. Units returned without a reason shows a prompt and keeps
                    // the dialog open. Zero units saves an empty reason with the recomputed
                    // discount.
                    if (Math.round(removedQuantity) > 0 && reasonIds.length() > 0) {


                        ContentValues contentValues = new ContentValues();
                        contentValues.put("reason_id", reasonIds);
                        contentValues.put("removed_quantity", String.valueOf(removedQuantity));
                        contentValues.put("new_discount_amount", String.valueOf(new_discountAmount));


                        db.updateProductByInvoiceLineId(contentValues, product_info.invoice_line_id, product_info.order_id);
                        // Reloads the order's products from the database so every row reflects the
                        // saved counts.
                        updateList(db.getProductsByOrderId(String.valueOf(product_info.order_id)));
                        removedQuantity = 0;
                        reasonIds = "";
                        dialog.dismiss();

                    } else if (Math.round(removedQuantity) > 0 && reasonIds.length() == 0) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.select_quantity_reason), Toast.LENGTH_SHORT).show();
                    } else if (Math.round(removedQuantity) == 0) {


                        ContentValues contentValues = new ContentValues();
                        contentValues.put("reason_id", "");
                        contentValues.put("removed_quantity", String.valueOf(removedQuantity));
                        contentValues.put("new_discount_amount", String.valueOf(new_discountAmount));

                        db.updateProductByInvoiceLineId(contentValues, product_info.invoice_line_id, product_info.order_id);
                        updateList(db.getProductsByOrderId(String.valueOf(product_info.order_id)));
                        removedQuantity = 0;
                        reasonIds = "";
                        dialog.dismiss();
                    }


                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.select_quantity_reason), Toast.LENGTH_SHORT).show();
                }


            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removedQuantity = 0;
                reasonIds = "";

                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Swaps in the new list reference and rebinds all rows, since the reload may change any line.
     */
    private void updateList(ArrayList<Product_info> newList) {
        mList = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the name, count and edit-icon views of one product_card row, looked up once per
     * inflated view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvProduct;
        private TextView mTvCount;
        private ImageView mIvEdit;


        public ViewHolder(View itemView) {
            super(itemView);
            mTvProduct = (TextView) itemView.findViewById(R.id.tv_product_name);
            mTvCount = (TextView) itemView.findViewById(R.id.tv_counts);
            mIvEdit = (ImageView) itemView.findViewById(R.id.iv_edit);

        }
    }


}
