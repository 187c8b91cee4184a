package com.pelmevio.xinyuan;

import com.bralefen.bean.CommonJumpData;
import com.lidroid.xutils.BaseBean;

/** Where a user is now: the jump that opens the room they are in, or null when they are in none. */
public class WishGiftUserLocationBean extends BaseBean {
    public CommonJumpData location_jump_data;
}
