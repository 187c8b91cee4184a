/*
 * PKAwardBean list wrapper that paints the base class's error, empty and swipe-to-load layers
 * white and replaces the default empty content with a dedicated empty layout.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.prinono.zego.lianmaipk.bean.PKAwardBean;

public class PKAwardRecyclerViewWrapper extends RecyclerListViewWrapper<PKAwardBean, PKAwardBean> {
    public PKAwardRecyclerViewWrapper(Context context) {
        this(context, null);
    }

    public PKAwardRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyEmptyStyle(context);
    }

    /**
     * Runs after the super constructor because errorView, emptyView and swipeToLoadLayout come
     * from the base class. removeAllViews drops the default empty content so that only the custom
     * layout shows. That layout is inflated without a parent, so its match-parent params are set
     * explicitly or it would not fill the empty view.
     */
    private void applyEmptyStyle(Context context) {
        int color = context.getResources().getColor(R.color.white);
        errorView.setBackgroundColor(color);
        emptyView.setBackgroundColor(color);
        swipeToLoadLayout.setBackgroundColor(color);
        View emptyLayout = LayoutInflater.from(context).inflate(R.layout.pk_award_empty_layout, null, false);
        emptyLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.removeAllViews();
        emptyView.addView(emptyLayout);
    }
}
