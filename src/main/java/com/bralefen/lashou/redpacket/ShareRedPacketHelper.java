/*
 * Wraps a share red packet view. The constructor makes the whole view its own click target and
 * finds the text label. bind fills that label from an Icon_list and stores the listener. A click
 * reaches the listener's share callback only after a bind has supplied a listener; until then
 * clicks are ignored.
 */
package com.bralefen.lashou.redpacket;

import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.lashou.view.ActivitySubscriptViewPager;
import com.prinono.zego.bean.Icon_list;

/**
 * 分享红包
 */

public class ShareRedPacketHelper implements View.OnClickListener {

    private TextView shareText;
    private ActivitySubscriptViewPager.onRedPacketClickListener clickListener;

    public ShareRedPacketHelper(View view) {
        view.setOnClickListener(this);
        shareText = (TextView) view.findViewById(R.id.share_red_packet_text);

    }


    public void bind(Icon_list icon, ActivitySubscriptViewPager.onRedPacketClickListener clickListener) {
        // A null icon returns before the listener is stored, so clicks stay ignored until a later
        // bind with a real icon.
        if (icon == null) {
            return;
        }
        shareText.setText(icon.getShareRedPacketText());
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        if (clickListener == null) {
            return;
        }
        clickListener.onShareRedPacketClick();
    }
}
