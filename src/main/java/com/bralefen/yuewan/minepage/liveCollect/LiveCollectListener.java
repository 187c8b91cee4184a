/*
 * Callback for a tap on a collected row's toggle, receiving that row's item.
 */
package com.bralefen.yuewan.minepage.liveCollect;

import com.bralefen.bean.RecommendUser;

public interface LiveCollectListener {
    void onCollectClick(RecommendUser data);
}
