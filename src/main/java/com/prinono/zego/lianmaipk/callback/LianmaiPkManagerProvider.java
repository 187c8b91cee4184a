package com.prinono.zego.lianmaipk.callback;

/**
 * @ClassName LianmaiPkManagerProvider
 * @Description 获取连麦PK Manager
 */
public interface LianmaiPkManagerProvider {

    /**
     * Returns the LianmaiPkManager that callers use to query and drive the PK.
     */
    LianmaiPkManager getPkManager();
}
