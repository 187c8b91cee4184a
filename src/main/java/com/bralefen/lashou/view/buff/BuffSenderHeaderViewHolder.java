/*
 * Header row of the sender list. It shows the total remaining buff time, computed from the list's
 * total_endtime and the adapter's time. It registers on the timer only after a first successful
 * update. isFinished refreshes the text on each tick and always returns false, so the header stays
 * registered.
 */
package com.bralefen.lashou.view.buff;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.TimeUtils;

class BuffSenderHeaderViewHolder extends RecyclerView.ViewHolder implements BuffGiftTimer.onCountDownListener {
    private TextView giftNameView;
    private TextView totalLeftTimeView;
    private final BuffSenderListAdapter adapter;
    private BuffSenderListBean listBean;

    BuffSenderHeaderViewHolder(View itemView, BuffSenderListAdapter adapter) {
        super(itemView);
        giftNameView = itemView.findViewById(R.id.buff_gift_name);
        totalLeftTimeView = itemView.findViewById(R.id.buf_gift_total_left_time);
        this.adapter = adapter;
    }

    void bind(BuffSenderListBean listBean, int position, BuffGiftTimer timer) {
        this.listBean = listBean;
        if (listBean == null) {
            return;
        }

        // A total already in the past leaves the text unchanged and skips timer registration.
        if (!updateTotalLeftTime()) {
            return;
        }

        if (timer != null) {
            timer.addListener(this);
        }
    }

    /**
     * With an end of 190000 and an adapter time of 60000, it shows formatDurationHhMmSs(130);
     * negative values return false.
     */
    private boolean updateTotalLeftTime() {
        adapter.startCountdown(listBean.total_endtime);
        final long leftTime = adapter.getEndTime() - adapter.getLeftTime();
        if (leftTime < 0) {
            return false;
        }
        totalLeftTimeView.setText(TimeUtils.formatDurationHhMmSs(leftTime / 1000));
        return true;
    }

    @Override
    public boolean isFinished() {
        if (listBean == null) {
            return false;
        }

        updateTotalLeftTime();
        return false;
    }
}
