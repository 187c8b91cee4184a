// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): pull-to-refresh container.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshListener {
    void a();
    void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout a0);
}
