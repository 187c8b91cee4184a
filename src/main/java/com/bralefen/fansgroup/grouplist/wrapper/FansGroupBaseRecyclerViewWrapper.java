/*
 * Adds an optional tips TextView to the generic list wrapper and keeps it in step with the
 * wrapper's states. The tips view is shown with the empty and error states and hidden while
 * loading or showing content. Each state method calls the base version first, then changes the
 * tips view if one has been set.
 */
package com.bralefen.fansgroup.grouplist.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.fansgroup.R;
import com.bralefen.main.feed.RecyclerListViewWrapper;

public abstract class FansGroupBaseRecyclerViewWrapper<H, F> extends RecyclerListViewWrapper<H, F> {

    private TextView tipsView;

    public FansGroupBaseRecyclerViewWrapper(Context context) {
        super(context);
    }

    /**
     * Only this constructor paints the error view, empty view and swipe layout white; the
     * context-only one leaves the base colours.
     */
    public FansGroupBaseRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        int errorColor = context.getResources().getColor(R.color.white);
        errorView.setBackgroundColor(errorColor);
        emptyView.setBackgroundColor(errorColor);
        swipeToLoadLayout.setBackgroundColor(errorColor);
    }

    /**
     * Visibility is not changed here; the view only follows the state from the next show call on.
     */
    public void setTipsView(TextView tipsView) {
        this.tipsView = tipsView;
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
        if (tipsView != null) {
            tipsView.setVisibility(GONE);
        }
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();

        if (tipsView != null) {
            tipsView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        if (tipsView != null) {
            tipsView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showContentView() {
        super.showContentView();
        if (tipsView != null) {
            tipsView.setVisibility(GONE);
        }
    }
}
