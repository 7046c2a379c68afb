/*
 * Shows delivery routes in a RecyclerView as header rows, each followed by route cards. The
 * constructor groups the given Maindatum list by route_header and flattens it into itemList in the
 * fixed order 1, 2, 3, with a HeaderItem before each group. getItemViewType then picks the header
 * or card layout for each row. Binding a card fills its text, rebuilds the bag and order chips,
 * and starts a CountDownTimer to the route's cut-off. That timer is stored on the holder so
 * startTimer and onViewRecycled can cancel it, which keeps one holder from running two countdowns.
 */
package com.selsarel.delivery.Adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsarel.delivery.Models.Maindatum;
import com.selsarel.delivery.Models.RouteBaseItem;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Rows come from itemList, which mixes HeaderItem and Maindatum entries; its order is the display
 * order, and an index in it is the adapter position.
 */
public class RoutesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<RouteBaseItem> itemList;
    private Context mContext;

    public RoutesAdapter(Context context, List<Maindatum> list) {
        mContext = context;
        itemList = new ArrayList<RouteBaseItem>();

        // Group routes by their header type, then emit each group after its header
        final Map<Integer, ArrayList<Maindatum>> itemMap = new HashMap<>();
        // Routes keep their input order within a group. For example, route_header values 2, 1, 2
        // for routes A, B, C give the groups 1:[B] and 2:[A, C].
        for (Maindatum maindatum : list) {
            ArrayList<Maindatum> maindata;
            if (itemMap.containsKey(maindatum.route_header)) {
                maindata = itemMap.get(maindatum.route_header);
            } else {
                maindata = new ArrayList<>();
                itemMap.put(maindatum.route_header, maindata);
            }
            maindata.add(maindatum);
        }

        // Only keys 1, 2 and 3 are emitted, so routes with any other route_header are grouped but
        // never shown. Continuing the example, itemList becomes [Header 1, B, Header 2, A, C].
        itemList.clear();
        if (itemMap.containsKey(1)) {
            ArrayList<Maindatum> maindata = itemMap.get(1);
            if (maindata.size() > 0) {
                itemList.add(new HeaderItem(1));
                itemList.addAll(maindata);
            }
        }
        if (itemMap.containsKey(2)) {
            ArrayList<Maindatum> maindata = itemMap.get(2);
            if (maindata.size() > 0) {
                itemList.add(new HeaderItem(2));
                itemList.addAll(maindata);
            }
        }
        if (itemMap.containsKey(3)) {
            ArrayList<Maindatum> maindata = itemMap.get(3);
            if (maindata.size() > 0) {
                itemList.add(new HeaderItem(3));
                itemList.addAll(maindata);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // HeaderItem always reports TYPE_HEADER; Maindatum entries supply their own type through
        // RouteBaseItem.getType.
        return itemList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_HEADER gets the route card layout, and onBindViewHolder
        // then reads that row as a Maindatum.
        if (viewType == RouteBaseItem.TYPE_HEADER) {
            return new ViewHolderHeader(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.route_item_header, parent, false));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_card, parent, false);
            return new ViewHolderContent(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderContent) {
            final Maindatum routeInfo = (Maindatum) itemList.get(position);
            final ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
            viewHolderContent.title.setText(routeInfo.route_name);
            // Holders are reused, so chips from the route bound before are removed first; without
            // this each rebind would append another set of bag chips.
            viewHolderContent.mLayoutBags.removeAllViews();
            for (int i = 0; i < routeInfo.bag_info.size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins, padding and text size are plain numbers passed straight to the view
                // methods, so margins and padding are in pixels.
                layoutParams.setMargins(10, 0, 10, 0);
                TextView textView = new TextView(mContext);
                textView.setTextSize(12);
                textView.setPadding(10, 4, 10, 4);
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.dark_green_oval_background);
                textView.setText(routeInfo.bag_info.get(i).bag);
                viewHolderContent.mLayoutBags.addView(textView);
            }
            // Text is the bags string, a colon, then bag_count.
            viewHolderContent.mTvBagCounts.setText(mContext.getString(R.string.bags) + ":" + routeInfo.bag_count);
            // A cut-off that cannot be parsed throws here, after the row's old timer is cancelled.
            // The row still binds, but its timer fields are not updated by this call.
            try {
                startTimer(routeInfo.delivery_cut_off_time, viewHolderContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolderContent.mTvOrderCount.setText(mContext.getString(R.string.order_count) + routeInfo.order_count);
            viewHolderContent.mTvSlot.setText(routeInfo.delivery_slot_name);
            // Bike routes show bag_count as the vehicle count with the bike image. Any other
            // vehicle_skill shows a count of 1 with the van image.
            if (routeInfo.vehicle_skill.equalsIgnoreCase("bike")) {
                viewHolderContent.mTvVehicles.setText("" + routeInfo.bag_count);
                Glide.with(mContext).load(R.drawable.delivery_bike).into(viewHolderContent.mIvVehicleType);
            } else {
                viewHolderContent.mTvVehicles.setText("1");
                Glide.with(mContext).load(R.drawable.delivery_van).into(viewHolderContent.mIvVehicleType);
            }
            viewHolderContent.mTvTour.setText(routeInfo.tour_name);
            // Same reset as for the bag chips, so a recycled card shows only this route's orders.
            viewHolderContent.mLayoutOrders.removeAllViews();
            for (int i = 0; i < routeInfo.order_list.size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Order chips get only a right margin, unlike bag chips, which have margins on
                // both sides.
                layoutParams.setMargins(0, 0, 10, 0);
                TextView textView = new TextView(mContext);
                textView.setTextSize(12);
                textView.setPadding(10, 4, 10, 4);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.green_oval_background);
                textView.setText(routeInfo.order_list.get(i));
                viewHolderContent.mLayoutOrders.addView(textView);
            }
        } else if (holder instanceof ViewHolderHeader) {
            final ViewHolderHeader itemViewHolder = (ViewHolderHeader) holder;
            // getTitle maps 1, 2 and 3 to resource strings, and the checks below compare against
            // those same strings, so each of the three headers gets its own gradient.
            itemViewHolder.header.setText(((HeaderItem) itemList.get(position)).getTitle());
            if (((HeaderItem) itemList.get(position)).getTitle().equalsIgnoreCase(mContext.getString(R.string.suggested_route))) {
                itemViewHolder.mHeaderLayout.setBackgroundResource(R.drawable.green_gradient);
            } else if (((HeaderItem) itemList.get(position)).getTitle().equalsIgnoreCase(mContext.getString(R.string.available_route))) {
                itemViewHolder.mHeaderLayout.setBackgroundResource(R.drawable.orange_gradient);
            } else if (((HeaderItem) itemList.get(position)).getTitle().equalsIgnoreCase(mContext.getString(R.string.open_routes))) {
                itemViewHolder.mHeaderLayout.setBackgroundResource(R.drawable.grey_gradient);
            }
        }

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * A recycled route card stops its countdown. RouteActivity drops the adapter when it is
     * destroyed, which recycles every card.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only content holders carry a timer; header holders fail the type check and are left
        // alone.
        super.onViewRecycled(holder);
        if (holder instanceof ViewHolderContent && ((ViewHolderContent) holder).countDownTimer != null) {
            ((ViewHolderContent) holder).countDownTimer.cancel();
        }
    }

    // Cut-off time is encoded as hours.minutes in a float
    private void startTimer(Float cutOffTime, final ViewHolderContent viewHolder) {
        // Holders are recycled, so the timer of the route bound before has to be cancelled first.
        if (viewHolder.countDownTimer != null) {
            viewHolder.countDownTimer.cancel();
        }
        // The float's text is split at '.'. For example, 18.45f gives "18.45" and the tokens "18"
        // and "45". A null cut-off becomes "null", a single token, so the second nextToken throws
        // NoSuchElementException, which onBindViewHolder catches.
        String string = String.valueOf(cutOffTime);
        StringTokenizer stringTokenizer = new StringTokenizer(string, ".");
        // The text returned by Utility.timeLeft must hold at least two ':'-separated integers, or
        // nextToken or parseInt below throws.
        String timeLeft = Utility.timeLeft(stringTokenizer.nextToken(), stringTokenizer.nextToken());
        stringTokenizer = new StringTokenizer(timeLeft, ":");
        String hoursText = stringTokenizer.nextToken();
        String minutesText = stringTokenizer.nextToken();
        int hoursLeft = Integer.parseInt(hoursText);
        int hoursMillis = hoursLeft * 1000 * 60 * 60;
        int minutesLeft = Integer.parseInt(minutesText);
        // If timeLeft returned "2:15", this is 2 × 3,600,000 + 15 × 60,000 = 8,100,000 ms,
        // computed in int arithmetic.
        int millis = hoursMillis + (minutesLeft * 1000 * 60);
        // Ticks once a second. The timer is kept on the holder so the next bind or a recycle can
        // cancel it.
        viewHolder.countDownTimer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                // With 8,100,000 ms left this shows 02:15:00. Hours wrap at 24, so 25 hours left
                // shows as 01.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                viewHolder.mTvTimeLeftHr.setText("" + String.format("%02d", hours));
                viewHolder.mTvTimeLeftMin.setText("" + String.format("%02d", minutes));
                viewHolder.mTvTimeLeftSec.setText("" + String.format("%02d", seconds));
            }

            // Pins the display at 00:00:00 once the cut-off is reached, since the last tick may
            // have shown a nonzero second.
            public void onFinish() {
                viewHolder.mTvTimeLeftHr.setText("00");
                viewHolder.mTvTimeLeftMin.setText("00");
                viewHolder.mTvTimeLeftSec.setText("00");
            }
        }.start();
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        /**
         * Title text comes from HeaderItem.getTitle; mHeaderLayout is the view that gets the
         * gradient background.
         */
        TextView header;
        LinearLayout mHeaderLayout;

        public ViewHolderHeader(View headerView) {
            super(headerView);
            header = (TextView) headerView.findViewById(R.id.tv_header);
            mHeaderLayout = (LinearLayout) headerView.findViewById(R.id.layout_header);
        }
    }

    public class ViewHolderContent extends RecyclerView.ViewHolder {
        public TextView title, mTvBagCounts, mTvTimeLeftHr, mTvTimeLeftMin, mTvTimeLeftSec, mTvOrderCount, mTvSlot, mTvVehicles, mTvTour;
        public ImageView mIvTimer, mIvVehicleType;
        public LinearLayout mLlItem, mLayoutOrders, mLayoutBags;
        /**
         * Stays null until startTimer reaches the point where it creates a timer for this holder.
         */
        CountDownTimer countDownTimer;

        public ViewHolderContent(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_route_name);
            mTvTimeLeftHr = (TextView) v.findViewById(R.id.tv_time_left_hr);
            mTvTimeLeftMin = (TextView) v.findViewById(R.id.tv_time_left_min);
            mTvBagCounts = (TextView) v.findViewById(R.id.tv_bag_count);
            mIvTimer = (ImageView) v.findViewById(R.id.ic_timer);
            mLlItem = (LinearLayout) v.findViewById(R.id.ll_route_item);
            mTvTimeLeftSec = (TextView) v.findViewById(R.id.tv_time_left_sec);
            mTvOrderCount = (TextView) v.findViewById(R.id.tv_order_count);
            mTvSlot = (TextView) v.findViewById(R.id.tv_slot);
            mTvVehicles = (TextView) v.findViewById(R.id.tv_vehicle);
            mIvVehicleType = (ImageView) v.findViewById(R.id.iv_vehicle_type);
            mTvTour = (TextView) v.findViewById(R.id.tv_tourname);
            mLayoutOrders = (LinearLayout) v.findViewById(R.id.layout_orders);
            mLayoutBags = (LinearLayout) v.findViewById(R.id.layout_bags);
        }
    }

    /**
     * Marks the start of a route group. value is the route_header key; this adapter only creates
     * it with 1, 2 or 3, and getTitle returns null for any other value.
     */
    public class HeaderItem extends RouteBaseItem {
        private Integer value;

        public HeaderItem(Integer value) {
            this.value = value;
        }

        public String getTitle() {
            switch (this.value) {
                case 1:
                    return mContext.getString(R.string.suggested_route);
                case 2:
                    return mContext.getString(R.string.available_route);
                case 3:
                    return mContext.getString(R.string.open_routes);
                default:
                    return null;
            }
        }

        @Override
        public int getType() {
            return TYPE_HEADER;
        }


    }
}
