package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.user.UserUtils;

/**
 * 礼物面板上方的贵族入口：轮流显示贵族特权图和（已是贵族时的）续费图。
 * Nothing is shown until the first showNext; NobleIndicatorChangeHelper calls it every 5 s and
 * opens the page of the image that is showing when the view is tapped.
 */
public class NobleChangeImageView extends ImageView {
    private static final int SHOWING_NONE = 0;
    private static final int SHOWING_PRIVILEGE = 1;
    private static final int SHOWING_RENEWAL = 2;

    private int showing = SHOWING_NONE;

    public NobleChangeImageView(Context context) {
        super(context);
    }

    public NobleChangeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Privilege, then renewal for a user who holds a noble rank, then privilege again; a user
     * without one keeps the privilege image.
     */
    public void showNext() {
        if (showing == SHOWING_PRIVILEGE && AuthorBeanHelper.hasNoble(UserUtils.getUserBean())) {
            showing = SHOWING_RENEWAL;
            setImageResource(R.drawable.noble_indicator_renewal);
        } else {
            showing = SHOWING_PRIVILEGE;
            setImageResource(R.drawable.noble_indicator_privilege);
        }
    }

    public boolean isShowingRenewal() {
        return showing == SHOWING_RENEWAL;
    }

    public boolean isShowingPrivilege() {
        return showing == SHOWING_PRIVILEGE;
    }
}
