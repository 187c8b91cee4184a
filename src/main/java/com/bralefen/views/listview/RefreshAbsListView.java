package com.bralefen.views.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh list: the chat kit's list under this app's name, so that its
 * OnRefreshListener and FirstPullCallBackInterface are the kit's.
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
}
