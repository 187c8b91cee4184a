// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): pull-to-refresh container.
package com.scwang.smartrefresh.layout;

import android.content.Context;

public class SmartRefreshLayout extends android.widget.FrameLayout implements com.scwang.smartrefresh.layout.api.RefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener a0) {}
    public void o(boolean a0) {}
    public void j(boolean a0) {}
    public void g() {}
    public void f(boolean a0) {}
    public void a(com.scwang.smartrefresh.layout.listener.OnRefreshListener a0) {}
    public void c(int a0) {}
}
