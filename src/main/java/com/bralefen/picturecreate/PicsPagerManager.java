/*
 * Process-wide cache of feed lists for a nine-picture pager, kept by tag. Only the focus tag has a
 * setter, and clearFeeds drops all tags.
 */
package com.bralefen.picturecreate;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicsPagerManager {
    private static volatile PicsPagerManager instance;
    public static final String TAG_FOCUS = "tag_focus";

    public static PicsPagerManager getInstance() {
        if (instance == null) {
            synchronized (PicsPagerManager.class) {
                if (instance == null) {
                    instance = new PicsPagerManager();
                }
            }
        }
        return instance;
    }
    //保持相同的对象list，进行存储
    private Map<String, List> feedsByTag = new HashMap<>();

    private PicsPagerManager() {
    }

    /**
     * 设置关注页九宫格图片集合
     */
    public void setFocusFeeds(List<BaseFocusFeed> items) {
        // A list that Utils.isEmpty rejects is ignored, which keeps any list already stored.
        if (Utils.isEmpty(items)) {
            return;
        }
        feedsByTag.put(TAG_FOCUS, items);
    }

    /**
     * 清除九宫格图片集合
     */
    public void clearFeeds(){
        feedsByTag.clear();
    }

    /**
     * 获取指定tag的九宫格图片列表
     */
    public List getFeeds(String fromTag) {
        // Returns null when nothing is stored or the tag is unknown. The list is raw, so callers
        // must cast its elements.
        if (feedsByTag.size() > 0) {
            return feedsByTag.get(fromTag);
        }
        return null;
    }
}
