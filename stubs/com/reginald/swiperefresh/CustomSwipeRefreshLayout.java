// Stand-in for the reginald CustomSwipeRefreshLayout library (not served by any registry here): pull-to-refresh container.
package com.reginald.swiperefresh;

import android.content.Context;
import android.view.View;

public class CustomSwipeRefreshLayout extends android.widget.FrameLayout {
    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomHeadview(View a0) {}
    public void b(boolean a0) {}
    public void setRefreshMode(int a0) {}
    public void setEnableRefreshingReturnToHeaderTop(boolean a0) {}
    public void setOnRefreshListener(Object a0) {}
    public void c() {}
    public void b() {}

    public interface CustomSwipeRefreshHeadLayout {
        void a(com.reginald.swiperefresh.CustomSwipeRefreshLayout.State a0, com.reginald.swiperefresh.CustomSwipeRefreshLayout.State a1);
    }

    public interface OnRefreshListener {
        void a();
    }

    public interface OnTargetOffsetTopChangeListener {
        void a(int a0);
    }

    public static class State {

    }
}
