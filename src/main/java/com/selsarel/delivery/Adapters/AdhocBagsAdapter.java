/*
 * Shows a read-only list of bags in rows built from bags_list_item, each with the bag name and an
 * icon chosen by bag type. The pickup button from the shared layout is hidden, so the rows offer
 * no actions.
 */
package com.selsarel.delivery.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsarel.delivery.Models.Bag_info;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.Constants;

import java.util.ArrayList;

public class AdhocBagsAdapter extends RecyclerView.Adapter<AdhocBagsAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<Bag_info> mBagList;

    public AdhocBagsAdapter(Activity activity, ArrayList<Bag_info> mBagList) {
        this.activity = activity;
        // The caller's list is kept as given, so later changes to it appear only once the adapter
        // is notified.
        this.mBagList = mBagList;
    }

    @Override
    public AdhocBagsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainGroup = activity.getLayoutInflater().inflate(R.layout.bags_list_item, parent, false);
        AdhocBagsAdapter.ViewHolder holder = new AdhocBagsAdapter.ViewHolder(mainGroup);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdhocBagsAdapter.ViewHolder holder, final int position) {
        holder.textView.setText(mBagList.get(position).bag);
        holder.btnPick.setVisibility(View.GONE);
        // Only a bag_type equal to PRIMARY, ignoring case, gets the bag icon; every other type
        // shows the saddle bag icon.
        if (mBagList.get(position).bag_type.equalsIgnoreCase(Constants.GlobalConst.PRIMARY)) {
            holder.mIvBag.setImageResource(R.drawable.ic_bag);
        } else {
            holder.mIvBag.setImageResource(R.drawable.ic_saddle_bag);
        }
    }

    @Override
    public int getItemCount() {
        return mBagList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private Button btnPick;
        private ImageView mIvBag;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_bag_name);
            btnPick = itemView.findViewById(R.id.btn_pickup);
            mIvBag = itemView.findViewById(R.id.image);
        }
    }
}
