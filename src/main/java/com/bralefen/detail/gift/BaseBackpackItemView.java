/*
 * Provides a base cell for a backpack item: it holds icon, badge, text, mask and selected-state
 * views, the bound item and a selection flag. select and deselect keep the own flag and the
 * framework selected state in step. Each layout pass records the icon's x position in the window,
 * which getLocationX then returns. bindItem does nothing at this level, so the view fields stay
 * null unless something else assigns them, and icon must be set before the first layout because
 * updateLocation reads it.
 */
package com.bralefen.detail.gift;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.detail.gift.model.backpack.BackpackItem;

public class BaseBackpackItemView extends RelativeLayout {
    protected SimpleDraweeView icon;
    protected SimpleDraweeView badgeIcon;
    protected TextView tagText;
    protected TextView countText;
    protected TextView titleText;
    protected TextView priceText;
    protected BackpackItem backpackItem;
    protected int locationX;
    protected View maskView;
    protected View selectedView;

    protected boolean selected = false;

    public BaseBackpackItemView(Context context) {
        super(context);
    }

    public BaseBackpackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBackpackItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Treats a missing context as finished. A non-Activity context is never reported as finished;
     * only an Activity whose isFinishing is true is.
     */
    protected boolean isContextFinished() {
        Context context = getContext();
        if (context == null) return true;
        boolean result = false;
        if (context instanceof Activity) {
            result = ((Activity) context).isFinishing();
        }
        return result;
    }

    public int getLocationX() {
        return locationX;
    }

    public View getIconView() {
        return icon;
    }

    /**
     * Reports the field set by select and deselect rather than the View's own state, though both
     * change together there.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void select() {
        selected = true;
        setSelected(true);
        onSelectedChanged();
    }

    private void onSelectedChanged() {

    }

    public void deselect() {
        selected = false;
        setSelected(false);
        onDeselected();
    }

    private void onDeselected() {

    }

    /**
     * Reused buffer for getLocationInWindow, where index 0 is x and index 1 is y.
     */
    protected int[] location = new int[2];

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refreshes locationX after every layout, so getLocationX gives the icon's position from
        // the latest pass.
        updateLocation();
    }

    public void updateLocation() {
        icon.getLocationInWindow(location);
        if (location != null && location.length > 1) {
            locationX = location[0];
        }
    }

    public BackpackItem getBackpackItem() {
        return backpackItem;
    }

    public void bindItem(BackpackItem item, boolean selectedState) {

    }

    public SimpleDraweeView getIcon() {
        return icon;
    }
}
