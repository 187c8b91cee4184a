package com.bralefen.views.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh list: the chat kit's list under this app's name, so that its
 * FirstPullCallBackInterface is the kit's.
 */
public abstract class RefreshAbsListView extends com.qihoo.qchatkit.view.RefreshListView {

    public RefreshAbsListView(Context context) {
        super(context);
    }

    public RefreshAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The kit's listener, as the app's screens implement it: each overrides one pair of names
     * (headerRefresh/footerRefresh, onHeaderRefresh/onFooterRefresh or onRefresh/onLoadMore), and
     * the kit's calls reach that pair.
     */
    public interface OnRefreshListener extends com.qihoo.qchatkit.view.RefreshAbsListView.OnRefreshListener {
        default void headerRefresh() {
            onHeaderRefresh();
        }

        default void footerRefresh() {
            onFooterRefresh();
        }

        default void onHeaderRefresh() {
            onRefresh();
        }

        default void onFooterRefresh() {
            onLoadMore();
        }

        default void onRefresh() {
        }

        default void onLoadMore() {
        }
    }
}
