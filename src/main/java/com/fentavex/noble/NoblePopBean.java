package com.fentavex.noble;

import com.bralefen.bean.CommonJumpData;
import com.lidroid.xutils.BaseBean;

/**
 * The noble pop-up on the home: its message, the action button's text and where the button leads.
 */
public class NoblePopBean extends BaseBean {
    public String content;
    public String text;
    public CommonJumpData jump_data;
}
