package com.bralefen.h5Dialog;

import android.text.TextUtils;

import com.bralefen.utils.JumpUtils;

/**
 * Shows a room H5 message that is not drawn inside the room as a dialog over it.
 */
public class H5DialogInterceptImpl {

    /**
     * Returns whether the message was taken: it needs a page to show.
     */
    public boolean intercept(PRoomH5Bean bean) {
        if (bean == null || TextUtils.isEmpty(bean.web_url)) {
            return false;
        }
        JumpUtils.H5250Dialog.open250(bean.web_url).setRoomBean(bean).launch();
        return true;
    }
}
