/*
 * Shows a read-only list of returned products with the returned count, unit price, original and
 * new discount, revised amount and the struck-through original amount. Each bind reads one
 * Product_info and derives the revised amount from its quantity, returned units, price and new
 * discount.
 */
package com.selsarel.delivery.Adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.R;

import java.util.List;

public class ReturnedItemsAdapter extends RecyclerView.Adapter<ReturnedItemsAdapter.MyViewHolder> {

    private Context mContext;
    private List<Product_info> mList;
    /**
     * Holds only the item of the most recent bind; every onBindViewHolder call overwrites it.
     */
    Product_info mData;

    public ReturnedItemsAdapter(Context mContext, List<Product_info> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        view = inflater.inflate(R.layout.return_item_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        mData = mList.get(position);

        holder.mTvProductName.setText(mData.product_name);
        holder.mTvQuantity.setText(mContext.getResources().getString(R.string.returned_items) + " " + Math.round(mData.removed_item) + "/" + Math.round(mData.quantity));
        holder.mTvPricePerUnit.setText(mContext.getResources().getString(R.string.price_per_unit) + " " + mData.price);
        holder.mTvDiscountAmount.setText(mContext.getResources().getString(R.string.discount_amount) + " " + mData.discount_amount);
        holder.mTvNewDiscountAmount.setText(mContext.getResources().getString(R.string.new_discount_amount) + " " + mData.new_discount_amt);

        // The revised amount is kept units times price minus the new discount; 5 ordered, 2
        // returned, price 3.5 and discount 2 give 3 * 3.5 - 2 = 8.5, shown as "8.50".
        float revised_amount = (((mData.quantity -  mData.removed_item) *  mData.price) - mData.new_discount_amt);

        // Formats with two decimals in the device's default locale, so its decimal separator may
        // differ from the other amounts, which are concatenated floats.
        String revised_amount_final =  String.format("%.02f",revised_amount);

        // Zero or negative results, as when the new discount exceeds the value of the kept units,
        // are shown as "0.0".
        if(revised_amount > 0){
            holder.mTvRevisedAmount.setText(mContext.getResources().getString(R.string.revised_amt) + " " + revised_amount_final);
        }else{
            holder.mTvRevisedAmount.setText(mContext.getResources().getString(R.string.revised_amt) + " " + "0.0");
        }


        holder.mTvTotalAmount.setText(mContext.getResources().getString(R.string.amount) + " :" + mData.sub_total);
        // Adds strike-through to the flags already set rather than replacing them, so other paint
        // settings on the view survive.
        holder.mTvTotalAmount.setPaintFlags(holder.mTvTotalAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvProductName, mTvQuantity, mTvPricePerUnit, mTvDiscountAmount, mTvNewDiscountAmount, mTvTotalAmount,mTvRevisedAmount;

        public MyViewHolder(View view) {
            super(view);

            mTvProductName = (TextView) view.findViewById(R.id.tv_item_name);
            mTvQuantity = (TextView) view.findViewById(R.id.tv_item_count);
            mTvPricePerUnit = (TextView) view.findViewById(R.id.tv_price_per_unit);
            mTvDiscountAmount = (TextView) view.findViewById(R.id.tv_discount_amount);
            mTvNewDiscountAmount = (TextView) view.findViewById(R.id.tv_new_discount_amount);
            mTvTotalAmount = (TextView) view.findViewById(R.id.tv_total_amount);
            mTvRevisedAmount = (TextView) view.findViewById(R.id.tv_revised_amount);
        }
    }

}
