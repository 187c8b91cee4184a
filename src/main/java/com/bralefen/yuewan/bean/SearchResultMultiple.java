package com.bralefen.yuewan.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A section of the search result page: its content and its row type (1 users, 2 party rooms, 3 personal rooms).
 */
public class SearchResultMultiple implements MultiItemEntity {
    private final Object content;
    private final int itemType;

    public SearchResultMultiple(Object content, int itemType) {
        this.content = content;
        this.itemType = itemType;
    }

    public Object getContent() {
        return content;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
