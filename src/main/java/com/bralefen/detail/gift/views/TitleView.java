/*
 * A centred title bar inflated into itself, exposing its icon, title and subtitle views as public
 * fields for callers to fill. The one- and two-argument constructors chain to the three-argument
 * one, so initView runs exactly once.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class TitleView extends RelativeLayout {

    private int iconPadding;

    public ImageView iconView;
    public TextView titleText;
    public TextView subtitleText;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Read once from resources in pixels.
        iconPadding = getResources().getDimensionPixelOffset(R.dimen.dc);
        setGravity(Gravity.CENTER);

        View view = LayoutInflater.from(context).inflate(R.layout.fd, this);
        titleText = (TextView) view.findViewById(R.id.pt);
        subtitleText = (TextView) view.findViewById(R.id.pu);
        iconView = (ImageView) view.findViewById(R.id.pv);

        // Makes the whole bar take clicks and pressed state, even where the child views are not
        // clickable.
        setClickable(true);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the icon's space stays and the title does not
     * shift.
     */
    public void setIconVisible(boolean isVisible) {
        if (isVisible) {
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(INVISIBLE);
        }
    }
}
