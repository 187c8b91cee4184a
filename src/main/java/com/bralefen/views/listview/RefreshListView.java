package com.bralefen.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A pull-to-refresh list whose header can show the last refresh time.
 */
public class RefreshListView extends RefreshAbsListView {

    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The header's tip line, where the last refresh time is shown.
     */
    public TextView getRefreshTimeView() {
        return getTipsContentTv();
    }

    /**
     * Pulls the header open and refreshes, as a click on the list's refresh does.
     */
    public void autoRefresh() {
        refreshByClick();
    }
}
