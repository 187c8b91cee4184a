package com.bralefen.proom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * The category tabs over a gift or backpack pager: one title each, the selected one bright.
 * Only a tap tells the listener; setSelectedIndex follows the pager without telling it.
 */
public class GiftTabLayout extends LinearLayout {
    private static final int COLOR_SELECTED = Color.WHITE;
    private static final int COLOR_NORMAL = Color.parseColor("#99FFFFFF");

    private OnGiftTabSelectListener listener;
    private int selectedIndex;
    private float tabPaddingDp = 12f;

    public GiftTabLayout(Context context) {
        this(context, null);
    }

    public GiftTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnGiftTabSelectListener(OnGiftTabSelectListener listener) {
        this.listener = listener;
    }

    public void setTitles(ArrayList<String> titles) {
        removeAllViews();
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                addView(newTab(titles.get(i), i));
            }
        }
        selectedIndex = 0;
        refreshTabs();
        if (listener != null) {
            listener.onTabsChanged();
        }
    }

    private TextView newTab(String title, final int index) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean reselected = index == selectedIndex;
                setSelectedIndex(index);
                if (listener == null) {
                    return;
                }
                if (reselected) {
                    listener.onTabReselected(index);
                } else {
                    listener.onTabSelected(index);
                }
            }
        });
        return tab;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        refreshTabs();
    }

    /**
     * The space on each side of every title, in dp; the panel animates it when it folds.
     */
    public void setTabPadding(float dp) {
        tabPaddingDp = dp;
        refreshTabs();
    }

    private void refreshTabs() {
        int padding = DisplayUtils.dpToPx(tabPaddingDp);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextColor(i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    public interface OnGiftTabSelectListener {
        void onTabSelected(int index);

        void onTabReselected(int index);

        void onTabsChanged();
    }
}
