/*
 * Shows a user's avatar through the shared Fresco image loader and darkens it when that user has
 * not won. setUserInformation derives the win flag from PKStatusSetting and starts the avatar
 * load, and invalidateWinState changes the flag later and asks for a redraw. onDraw applies the
 * current flag to whatever drawable the view holds at each draw, so the tint follows the latest
 * flag regardless of when the image arrives.
 */
package com.bralefen.lashou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.lashou.bean.LashouSubscriptPKBean;

class PKSimpleDraweeView extends SimpleDraweeView {
    private final FrescoImageLoader imageLoader = FrescoImageLoader.getInstance();
    /**
     * Multiplies each RGB channel by the matching channel of Color.GRAY and adds nothing, so the
     * avatar is darkened while its alpha stays as it is.
     */
    private final ColorFilter grayFilter = new LightingColorFilter(Color.GRAY,
            0);
    /**
     * Every constructor sets this to true, so an avatar is drawn in full colour until a state says
     * otherwise.
     */
    private boolean won;

    public PKSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        won = true;
    }

    public PKSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        won = true;
    }

    public PKSimpleDraweeView(Context context) {
        super(context);
        won = true;
    }

    public PKSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        won = true;
    }

    public PKSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        won = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // With no drawable yet, this draws as is. Otherwise the drawable is drawn unfiltered
        // when won is true and with the gray filter when it is false.
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }

        // The filter is set on the drawable itself before each draw, so a drawable replaced by a
        // new image load picks up the current flag at its next draw.
        drawable.setColorFilter(won ? null : grayFilter);
        super.onDraw(canvas);
    }

    /**
     * This stores the won argument and requests a redraw.
     */
    void invalidateWinState(boolean won) {
        this.won = won;
        invalidate();
    }

    void setUserInformation(LashouSubscriptPKBean.UserInformation user) {
        // A null user leaves both the flag and the current image unchanged.
        if (user == null) {
            return;
        }
        // No invalidate() is called here; the flag is read at the next onDraw.
        won = PKStatusSetting.isWin(user);
        imageLoader.displayImage(this, user.avatar, R.drawable.head_default);
    }
}
