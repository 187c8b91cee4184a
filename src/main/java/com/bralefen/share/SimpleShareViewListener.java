package com.bralefen.share;

/**
 * A {@link ShareViewListener} that does nothing, for panels that handle only some targets.
 */
public abstract class SimpleShareViewListener implements ShareViewListener {
    @Override
    public void onShareWeixinCircle() {
    }

    @Override
    public void onShareWeixin() {
    }

    @Override
    public void onShareWeibo() {
    }

    @Override
    public void onShareQQ() {
    }

    @Override
    public void onShareQzone() {
    }

    @Override
    public void onShareWeiboStory() {
    }

    @Override
    public void onShareToHJ() {
    }

    @Override
    public void onShareCommand() {
    }

    @Override
    public void onShareSms() {
    }

    @Override
    public void onShareQRCode() {
    }

    @Override
    public void onCopyLink() {
    }

    @Override
    public void onActionShare() {
    }

    @Override
    public void onMomentsShare() {
    }
}
