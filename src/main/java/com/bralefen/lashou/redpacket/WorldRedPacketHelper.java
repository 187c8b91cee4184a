/*
 * Wraps a world red packet view that has a text label and a time label. The constructor registers
 * this helper as the click handler and stores it as the view's tag, so code that holds only the
 * view can get the helper back and call setTimeText or setWorldText. bind copies both texts from
 * an Icon_list and stores the listener, and clicks go to the listener's world callback.
 */
package com.bralefen.lashou.redpacket;

import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.lashou.view.ActivitySubscriptViewPager;
import com.prinono.zego.bean.Icon_list;

public class WorldRedPacketHelper implements View.OnClickListener {

    private ActivitySubscriptViewPager.onRedPacketClickListener clickListener;



    private TextView worldText,timeText;

    public WorldRedPacketHelper(View view) {
        view.setOnClickListener(this);
        worldText = (TextView) view.findViewById(R.id.world_red_packet_text);
        timeText = (TextView) view.findViewById(R.id.world_red_packet_time);
        view.setTag(this);
    }

    public void bind(Icon_list icon, ActivitySubscriptViewPager.onRedPacketClickListener clickListener) {
        // There is no null check here, so icon must be non-null. The listener is stored before the
        // texts are set.
        this.clickListener = clickListener;
        worldText.setText(icon.worldRedPacketText);
        timeText.setText(icon.worldRedPacketTimeText);
    }

    public void setTimeText(String time) {
        timeText.setText(time);
    }

    public void setWorldText(String worldText) {
        this.worldText.setText(worldText);
    }

    @Override
    public void onClick(View view) {
        if (clickListener == null) {
            return;
        }
        clickListener.onWorldRedPacketClick();
    }


}
