package com.bralefen.bean;

import com.bralefen.main.home.bean.BaseJumpData;
import com.lidroid.xutils.BaseBean;

/**
 * A route that the server resolves: where one jump goes.
 */
public class SingleJumpData extends BaseBean {
    private BaseJumpData jump_data;

    public BaseJumpData getJump_data() {
        return jump_data;
    }
}
