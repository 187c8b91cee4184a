package com.bralefen.main.message.kefu;

import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;

public class KefuUtils {


    public static final String UNREAD_KEY = "kefu_unread";
    public static final String LAST_MESSAGE_KEY = "kefu_last_message";

    /**
     * Passes 1 to getKefuUrl when VIP service is open for the user's noble level, otherwise 0.
     */
    public static void openKefu() {
        JumpUtils.H5Inner.create(StringUtils.buildServiceUrl(NobilityManager.getInstance().isVipServiceOpen(UserUtils.getNobleId()) ? 1 : 0)).setHideTopbar(true).launch();
    }
}
