/*
 * Binds one row of the batch-send list, where the row background and the count control's enabled
 * state follow the item's cluster selection. A full bind also loads the icon, name and owned count
 * and seeds the count control with that count as limit and value. The count the user finishes
 * entering is written back to the item, and touching the row moves focus to it. Partial updates
 * carrying a payload refresh only the selection look.
 */
package com.bralefen.yuewan.gift.backpack.clustersend;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.view.GoodsCtrBtn;

public class BackpackClusterSendHolder extends ItemViewHolder {
    private ConstraintLayout root;
    private SimpleDraweeView icon;
    private TextView name;
    private TextView maxValue;
    private GoodsCtrBtn ctrBtn;
    /**
     * Item of the previous full bind, compared by identity to tell a rebind of the same item from
     * a new one.
     */
    private BackpackItem boundItem;

    @Override
    public void onSetValues(Object obj, PositionInfo pos) {
        onSetValues(obj, pos, null);
    }

    @Override
    public void onSetValues(Object obj, PositionInfo pos, Object notifyObj) {
        if (obj instanceof BackpackItem) {
            BackpackItem backpackItem = (BackpackItem) obj;
            if (backpackItem.isClusterSelected) {
                root.setBackgroundResource(R.drawable.bR);
                ctrBtn.setChildViewEnable(true);
            } else {
                root.setBackgroundResource(R.drawable.bS);
                ctrBtn.setChildViewEnable(false);
            }
            // A non-null payload means a selection-only refresh, so the count control keeps its
            // value and listeners.
            if (notifyObj != null) {
                return;
            }

            FrescoImageLoader.getInstance().loadImage(icon, backpackItem.icon);
            name.setText(backpackItem.name);
            // With no user_property or a free_num of 0, the count text shows 0 and the limit and
            // count are not set here.
            if (backpackItem.user_property != null && backpackItem.user_property.free_num > 0) {
                int freeNum = backpackItem.user_property.free_num;
                maxValue.setText(String.format("已有数量：%d", freeNum));
                // The limit and count are seeded when a different item is bound or the input is
                // empty, so a count the user typed survives later binds of the same item.
                if (boundItem != backpackItem || TextUtils.isEmpty(ctrBtn.getInputCount())) {
                    ctrBtn.setLimit(freeNum).setCurrentNumber(freeNum);
                }
            } else {
                maxValue.setText(String.format("已有数量：%d", 0));
            }
            boundItem = backpackItem;
            // A new listener on each full bind keeps the callback pointed at the item now shown;
            // onInputFinish stores the entered count in that item's clusterSendCount, and
            // onExceedLimit does nothing.
            ctrBtn.setSateListener(new GoodsCtrBtn.OnGoodsStateListener() {

                @Override
                public void onExceedLimit(int count) {

                }

                @Override
                public void onInputFinish(int count) {
                    backpackItem.clusterSendCount = count;
                }
            });

            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Making the row focusable and requesting focus moves focus onto the row, off
                    // any child that held it; returning false lets the touch continue to the
                    // children.
                    root.setFocusable(true);
                    root.setFocusableInTouchMode(true);
                    root.requestFocus();
                    return false;
                }
            });
        }
    }

    @Override
    public void onCreate(int position) {
        root = getView().findViewById(R.id.Lm);
        icon = getView().findViewById(R.id.tg);
        name = getView().findViewById(R.id.ti);
        maxValue = getView().findViewById(R.id.tf);
        ctrBtn = getView().findViewById(R.id.te);

    }

    @Override
    public int getLayoutId() {
        return R.layout.bH;
    }

}
