package com.bralefen.yuewan.bean;

import com.bralefen.bean.CommonJumpData;

/**
 * A room widget banner: the image it shows and where a tap on it leads.
 */
public class WidgetViewBean {
    public String dynamic_img;
    public CommonJumpData jump_data;

    public String getDynamic_img() {
        return dynamic_img;
    }

    public CommonJumpData getJump_data() {
        return jump_data;
    }
}
