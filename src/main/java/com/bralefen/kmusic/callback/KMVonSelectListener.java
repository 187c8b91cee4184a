package com.bralefen.kmusic.callback;

/**
 * 批量管理时已选条目数的变化
 */
public interface KMVonSelectListener {
    void onSelectCountChanged(int count);
}
