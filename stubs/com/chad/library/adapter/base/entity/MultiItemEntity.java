// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here): an item that tells its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
