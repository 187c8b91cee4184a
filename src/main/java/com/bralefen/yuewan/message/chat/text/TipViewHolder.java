/*
 * Shows a message as a tip row with an optional time label. onCreate finds the two TextViews once,
 * and onSetValues fills them on each bind.
 */
package com.bralefen.yuewan.message.chat.text;

import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.message.TextMessage;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class TipViewHolder extends ItemViewHolder<XMessage> {

    public TextView tip;
    TextView date;

    @Override
    public void onCreate(int position) {
        tip = (TextView) getView().findViewById(R.id.Sj);
        date = (TextView) getView().findViewById(R.id.jL);
    }

    @Override
    public void onSetValues(XMessage item, PositionInfo positionInfo) {
        // The cast assumes only TextMessage items reach this holder. Any other XMessage subtype
        // throws ClassCastException here.
        TextMessage message = (TextMessage) item;
        tip.setText(message.text);
        // GONE rather than INVISIBLE, so the row collapses to the tip alone when showTime is
        // false.
        if (item.showTime) {
            date.setVisibility(View.VISIBLE);
            date.setText(MessageUtils.getChatTime(item.time));
        } else {
            date.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fM;
    }
}
