/*
 * Declares the contract for a subscript display inside a live room. It covers applying the room
 * configuration, showing a label URL, icons, subscript beans with their icon bean, or a chat feed,
 * and querying or changing whether the display is visible.
 */
package com.bralefen.lashou.view;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.lashou.bean.ActivityIconBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.prinono.zego.bean.Icon_list;
import com.prinono.zego.bean.LiveRoomConfigBean;

import java.util.List;

/**
 * Description :定义交互协议
 */
public interface ActivitySubscript {
    void applyRoomConfig(LiveRoomConfigBean configBean);

    void showLabel(String url, boolean isClick, boolean effect);

    void showIcons(List<? extends Icon_list> childs);


    void showSubscripts(List<? extends LashouSubscriptDefaultBean> beans, ActivityIconBean iconBean);

    void showChat(BaseChat feed);

    boolean isShowing();

    void hide();

    void setVisibility(boolean visibility);

}
