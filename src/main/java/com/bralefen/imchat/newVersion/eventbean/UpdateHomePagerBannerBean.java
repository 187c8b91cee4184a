package com.bralefen.imchat.newVersion.eventbean;

/**
 * 首页横幅更新事件：clear 清掉当前横幅，needUpdate 重新拉取
 */
public class UpdateHomePagerBannerBean {
    private boolean clear;
    private boolean needUpdate;

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
