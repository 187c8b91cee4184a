/*
 * A TopBarView restyled for share screens. initInternal runs the base setup first. It then clears
 * the bar background and the left button's drawables, colors the left and right text with the cW
 * color state list and the center text white, and hides the divider.
 */
package com.bralefen.share;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import com.bralefen.baseui.R;
import com.bralefen.views.TopBarView;

public class ShareTopBarView extends TopBarView {

    public ShareTopBarView(Context context) {
        super(context);
    }

    public ShareTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareTopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initInternal() {
        super.initInternal();
        setBackgroundResource(0);
        mLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        ColorStateList colorStateList = getResources().getColorStateList(R.color.cW);

        mLeft.setTextColor(colorStateList);
        mCenter.setTextColor(Color.WHITE);
        mRight.setTextColor(colorStateList);

        showDivider(false);
    }

    public void onShareAction(){

    }



}
