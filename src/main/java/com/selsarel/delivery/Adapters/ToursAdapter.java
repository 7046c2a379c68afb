/*
 * Shows one card per tour with its name, route count and a live countdown to the tour's cut-off.
 * Each bind parses tour_cut_off_time in startTimer and starts a CountDownTimer that is stored on
 * the MyViewHolder. Both a rebind and onViewRecycled cancel that holder's previous timer first.
 * Parsing errors are caught and printed in onBindViewHolder, so they never stop the list from
 * binding.
 */
package com.selsarel.delivery.Adapters;

import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsarel.delivery.Models.TourData;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.Utility;

import java.util.List;
import java.util.StringTokenizer;

public class ToursAdapter extends RecyclerView.Adapter<ToursAdapter.MyViewHolder> {

    /**
     * Overwritten on every bind, so it holds whichever tour was bound most recently, not a
     * selected tour.
     */
    TourData mData;
    private List<TourData> mList;

    public ToursAdapter(List<TourData> mList) {
        this.mList = mList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        mData = mList.get(position);
        holder.title.setText(mData.tour_name);
        // The label is a fixed "Routes: " prefix followed by route_count, not a string resource.
        holder.mTvRouteCounts.setText("Routes: " + mData.route_count);
        // A cut-off that cannot be parsed throws after the row's old timer is cancelled. That
        // row's timer fields are left as they were.
        try {
            startTimer(mData.tour_cut_off_time, holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * A recycled tour card stops its countdown. TourActivity drops the adapter when it is
     * destroyed, which recycles every card.
     */
    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
        // countDownTimer is null if startTimer never got as far as creating a timer for this
        // holder.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
    }

    // Cut-off time is encoded as hours.minutes in a float
    private void startTimer(Float cutOffTime, final MyViewHolder viewHolder) {
        // Each row keeps its own timer. Binding a row cancels only the countdown that row's holder
        // showed before, so every visible tour keeps counting.
        if (viewHolder.countDownTimer != null) {
            viewHolder.countDownTimer.cancel();
        }
        // For example, 18.45f gives "18.45", split into "18" and "45". A null cut-off yields the
        // text "null" with one token, so the second nextToken throws.
        String string = String.valueOf(cutOffTime);
        StringTokenizer stringTokenizer = new StringTokenizer(string, ".");
        // The text returned by Utility.timeLeft must contain at least two ':'-separated integers,
        // or the tokenizing and parsing below throw.
        String timeLeft = Utility.timeLeft(stringTokenizer.nextToken(), stringTokenizer.nextToken());
        stringTokenizer = new StringTokenizer(timeLeft, ":");
        String hoursText = stringTokenizer.nextToken();
        String minutesText = stringTokenizer.nextToken();
        int hoursLeft = Integer.parseInt(hoursText);
        int hoursMillis = hoursLeft * 1000 * 60 * 60;
        int minutesLeft = Integer.parseInt(minutesText);
        // For a timeLeft of "1:30" this is 3,600,000 + 1,800,000 = 5,400,000 ms, computed as an
        // int.
        int millis = hoursMillis + (minutesLeft * 1000 * 60);
        // Counts down in one-second ticks, and the timer is stored on the holder so it can be
        // cancelled later.
        viewHolder.countDownTimer = new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                // For 5,400,000 ms left the display reads 01:30:00. Hours are taken modulo 24, so
                // a day or more left loses whole days.
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                viewHolder.mTvTimeLeftHr.setText("" + String.format("%02d", hours));
                viewHolder.mTvTimeLeftMin.setText("" + String.format("%02d", minutes));
                viewHolder.mTvTimeLeftSec.setText("" + String.format("%02d", seconds));
            }

            // Sets the display to zeros when the countdown ends, because the final tick can stop
            // short of 00:00:00.
            public void onFinish() {
                viewHolder.mTvTimeLeftHr.setText("00");
                viewHolder.mTvTimeLeftMin.setText("00");
                viewHolder.mTvTimeLeftSec.setText("00");
            }
        }.start();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused on every bind; countDownTimer belongs to
         * this holder alone.
         */
        public TextView title, mTvRouteCounts, mTvTimeLeftHr, mTvTimeLeftMin, mTvTimeLeftSec;
        CountDownTimer countDownTimer;


        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_tour_name);
            mTvRouteCounts = (TextView) view.findViewById(R.id.tv_route_count);
            mTvTimeLeftHr = (TextView) view.findViewById(R.id.tv_time_left_hr);
            mTvTimeLeftMin = (TextView) view.findViewById(R.id.tv_time_left_min);
            mTvTimeLeftSec = (TextView) view.findViewById(R.id.tv_time_left_sec);
        }
    }
}
