package com.bralefen.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area of a live room's gift layer where big gifts are announced.
 */
public class GiftBroadcastView extends FrameLayout {

    public GiftBroadcastView(Context context) {
        super(context);
    }

    public GiftBroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftBroadcastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
