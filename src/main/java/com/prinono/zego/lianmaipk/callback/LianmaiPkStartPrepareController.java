package com.prinono.zego.lianmaipk.callback;

import com.airbnb.lottie.LottieAnimationView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.view.LianmaiPkCountDownView;

/**
 * @ClassName LianmaiPkStartPrepareController
 * @Description 连麦PK的pk开始和结束的控制器
 */
public interface LianmaiPkStartPrepareController {

    /**
     * 开始pk准备
     **/
    void onPrepareStart();

    /**
     * 结束pk的准备
     **/
    void onPrepareEnd();

    /**
     * 重置准备的状态
     **/
    void resetPrepare();

    /**
     * 设置pk的进度
     **/
    void setPkProgress(int play, int record);

    /**
     * 获取pk中的读秒信息
     **/
    LianmaiPkCountDownView getCountDownView();

    /**
     * 获取覆盖在直播视频上的动画控件
     **/
    LottieAnimationView getAnimationView();

    /**
     * 根据pk信息准备pk
     */
    void onPrepare(LinkPkGetPkInfoBean bean);

    /**
     * 是否处在pk的准备界面中
     */
    boolean isPrepared();
}
