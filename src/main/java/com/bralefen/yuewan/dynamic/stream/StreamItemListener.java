/*
 * Callbacks for an item's follow, like and share clicks, each passing that item's bean;
 * DynamicItemHolder calls them after click throttling.
 */
package com.bralefen.yuewan.dynamic.stream;

import com.bralefen.yuewan.dynamic.bean.DynamicStreamBean;

public interface StreamItemListener {
  public void onFollowedClick(DynamicStreamBean streamBean);

  public void onPraisedClick(DynamicStreamBean streamBean);

  public void onTransClick(DynamicStreamBean streamBean);
}
