/*
 * Callback for a tap on a category tab, given its position.
 */
package com.bralefen.live.pannel;

public interface CategoryClickListener {
    /**
     * 分类条目点击事件
     */
    void onCategoryClick(int position);
}
