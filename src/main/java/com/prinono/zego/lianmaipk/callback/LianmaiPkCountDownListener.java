package com.prinono.zego.lianmaipk.callback;

/**
 * @ClassName LianmaiPkCountDownListener
 * @Description 连麦PK战局读秒的监听
 */
public interface LianmaiPkCountDownListener {

    /**
     * @param leftTime 还剩余多少时长
     **/
    void onCountDown(final long leftTime);
}
