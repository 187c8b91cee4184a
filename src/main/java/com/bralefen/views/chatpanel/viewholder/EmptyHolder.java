package com.bralefen.views.chatpanel.viewholder;

import com.bralefen.R;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

/**
 * Row for a message of type 0: an empty row of no height, so that the message shows nothing.
 */
public class EmptyHolder extends ItemViewHolder<BaseChatText> {

    @Override
    public void onSetValues(BaseChatText item, PositionInfo positionInfo) {
    }

    @Override
    public void onCreate(int viewType) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_panel_empty_item;
    }
}
