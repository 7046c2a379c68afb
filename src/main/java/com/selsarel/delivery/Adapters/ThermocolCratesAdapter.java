/*
 * Lists thermocol crates, each with a pick-up button. A row whose state equals "Picked" in any
 * case shows the picked style, and every other row shows the pick-up style. Tapping the button on
 * an unpicked row writes crate_state "Picked" for that crate's name through DbHandler, then calls
 * OnDataChange.onChange. The adapter never edits mList itself; updateThermoCrates swaps in a new
 * list.
 */
package com.selsarel.delivery.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Interface.OnDataChange;
import com.selsarel.delivery.Models.Thermocol_info;
import com.selsarel.delivery.R;

import java.util.ArrayList;

public class ThermocolCratesAdapter extends RecyclerView.Adapter<ThermocolCratesAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<Thermocol_info> mList;
    private OnDataChange mOnDataChange;
    private DbHandler db;

    public ThermocolCratesAdapter(Activity activity, ArrayList<Thermocol_info> mList, OnDataChange mOnDataChange) {
        this.activity = activity;
        this.mList = mList;
        this.mOnDataChange = mOnDataChange;
        // One DbHandler is created per adapter from the activity and used by every row's click
        // listener.
        db = new DbHandler(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.thermocol_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.textView.setText(mList.get(position).name);
        if(mList.get(position).state.equalsIgnoreCase("Picked")){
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
            public void onClick(View view) {
                // The button's current text decides the action, so a tap on a row already styled
                // as picked does nothing.
                if(viewHolder.btnPick.getText().toString().equalsIgnoreCase(activity.getString(R.string.pickup))) {
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("crate_state", "Picked");
                    // The crate is looked up by the name at the position captured when this row
                    // was bound.
                    db.updateThermoCratePicked(updateValues, mList.get(position).name);
                    // The callback runs after the database write. The row's style changes only
                    // when it is bound again from new data.
                    mOnDataChange.onChange();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces the list that getItemCount and onBindViewHolder read from; it makes no notify call
     * itself.
     */
    public void updateThermoCrates(ArrayList<Thermocol_info> mList) {
        this.mList = mList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private Button btnPick;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_thermocrate_name);
            btnPick = (Button) itemView.findViewById(R.id.btn_pickup);
        }
    }
}
