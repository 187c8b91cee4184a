package com.prinono.zego.lianmaipk.callback;

/**
 * @ClassName LianmaiPkVideoCoverController
 * @Description 连麦PK时用户视频的覆盖图控制器
 */
public interface LianmaiPkVideoCoverController {

    // 是否要开启镜像
    void setMirror(boolean mirror);

    // 开启覆盖图
    void startCover();

    // 关闭覆盖图
    void stopCover();

    // 设置覆盖图颜色方案
    void setColorScheme(int scheme);

    // 释放覆盖图资源
    void releaseCover();

    // 显示覆盖图
    void showCover();

    // 隐藏覆盖图
    void hideCover();

    /**
     * 设置用户id
     **/
    void setUid(String uid);
    /**
     * Returns the uid given to setUid; LianmaiPkVideoCoverManager.getCoverByUid finds controllers
     * by this uid.
     */
    String getUid();
    void setCoverVisible(boolean visible);
}
