package com.prinono.zego.lianmaipk.callback;

import com.prinono.zego.lianmaipk.LianmaiPkController;

/**
 * @ClassName LianmaiPkVideoCoverManager
 * @Description 连麦PK中和LianmaiPkController管理视频覆盖图的管理类
 */
public interface LianmaiPkVideoCoverManager {

    /**
     * 添加覆盖图
     * @param controller 覆盖图的Controller
     **/
    void addCover(LianmaiPkVideoCoverController controller);

    /**
     * 移除覆盖图
     * @param controller 覆盖图的Controller
     **/
    void removeCover(LianmaiPkVideoCoverController controller);

    /**
     * 清空覆盖图
     **/
    void clearCovers();

    /**
     * 开始覆盖图的动画
     **/
    void startAll();

    /**
     * 停止覆盖图的动画
     **/
    void stopAll();

    /**
     * 暂停覆盖图的动画
     **/
    void pauseAll();

    /**
     * 根据用户uid获取LianmaiPkVideoCoverController的控制器
     * @param uid 用户uid
     **/
    LianmaiPkVideoCoverController getCoverByUid(String uid);

    /**
     * 绑定LianmaiPkController，监听连麦PK过程中的一些事件
     * @param controller LianmaiPkController
     */
    void bindController(LianmaiPkController controller);

    /**
     * 解绑
     * @param controller LianmaiPkController
     */
    void unbindController(LianmaiPkController controller);
}
