/*
 * Custom RelativeLayout button that shows a packet configuration's amount, with a unit string
 * appended, and its packet count. The view inflates its layout into itself and binds both text
 * views during construction. setConfig stores the configuration and fills both texts. formatAmount
 * shortens amounts above 10000 to a number of ten-thousands.
 */
package com.bralefen.redpacket.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.redpacket.WorldRedPacketFrament;
import com.bralefen.utils.StringUtilsLite;

public class WorldRedPacketItemView extends RelativeLayout {

    private TextView amountView;
    private TextView packetView;

    /**
     * Kept so callers can read back, through getConfig, which configuration this button shows.
     */
    private WorldRedPacketFrament.WorldPacketConfig config;

    public WorldRedPacketItemView(Context context) {
        // Both shorter constructors chain down to the three-argument one, so initView runs exactly
        // once whichever constructor is used.
        this(context, null);
    }

    public WorldRedPacketItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorldRedPacketItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.world_red_packet_item, this);
        setBackgroundResource(R.drawable.hongbao_btn_world_selector);

        amountView = (TextView)findViewById(R.id.packet_amount_tv);
        packetView = (TextView)findViewById(R.id.packet_tv);

        if (config != null) {
            if (amountView != null) {
                amountView.setText(formatAmount(config.amount) + StringUtilsLite.getString(R.string.redpacket_dou));
            }
            if (packetView != null) {
                packetView.setText(StringUtilsLite.getString(R.string.redpacket_how_many_num, config.packetCount));
            }
        }
    }

    public void setConfig(WorldRedPacketFrament.WorldPacketConfig config) {
        this.config = config;
        if (config != null) {
            // Each text view is null-checked, so a layout without one of these ids still accepts a
            // configuration.
            if (amountView != null) {
                amountView.setText(formatAmount(this.config.amount) + StringUtilsLite.getString(R.string.redpacket_dou));
            }

            if (packetView != null) {
                packetView.setText(StringUtilsLite.getString(R.string.redpacket_how_many_num, config.packetCount));
            }
        }
    }

    public WorldRedPacketFrament.WorldPacketConfig getConfig() {
        return config;
    }

    public static String formatAmount(long amount) {
        String amountStr;
        // The comparison is strict and the division truncates: 25000 gives "2" plus the suffix,
        // 19999 gives "1" plus the suffix, and 10000 itself stays "10000".
        if (amount > 10000) {
            amountStr = amount/10000 + StringUtilsLite.getString(R.string.redpacket_thousand);
        } else {
            amountStr = String.valueOf(amount);
        }
        return amountStr;
    }

}
