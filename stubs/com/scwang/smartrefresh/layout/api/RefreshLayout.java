// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): pull-to-refresh container.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
