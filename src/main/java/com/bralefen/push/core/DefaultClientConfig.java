package com.bralefen.push.core;

import com.bralefen.comm.common.ClientConfig;
import com.bralefen.network.HttpConstant;

public class DefaultClientConfig {
    /**
     * Client settings handed to every ChatroomHelper built in BraleFenInitPushAgent.startPush.
     */
    public static final ClientConfig CONFIG = new ClientConfig(
            4090,
            102,
            "YOUR_CLIENT_KEY",
            HttpConstant.ENV_PUSH,
            "com.bralefen.push.service.BusinessHJReceiver");
}
