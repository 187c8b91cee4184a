package com.bralefen.detail.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.detail.gift.model.GiftModel;

/**
 * One cell of the gift panel. Subclasses inflate their layout in init, bind a gift in setValue and
 * show the selection in setSelected/setUnSelected; the cached window X of the gift image is kept in
 * locationX by updateLocation.
 */
public abstract class GiftBaseItemView extends FrameLayout {

    protected boolean selected;
    protected int locationX;

    public GiftBaseItemView(Context context) {
        super(context);
        init(context);
    }

    public GiftBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftBaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public abstract void init(Context context);

    public abstract SimpleDraweeView getGiftImage();

    public abstract void setSelected();

    public abstract void setUnSelected();

    public abstract void updateLocation();

    public abstract void setValue(GiftModel model, boolean isSelected, boolean starGift);

    public GiftModel getGiftModel() {
        return null;
    }

    public int getLocationX() {
        return locationX;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * The selected gift's image breathes between its size and 1.15 times it until resetScaleAnim.
     */
    protected void initScaleAnim(View view) {
        if (view == null) {
            return;
        }
        ScaleAnimation anim = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }

    protected void resetScaleAnim(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
