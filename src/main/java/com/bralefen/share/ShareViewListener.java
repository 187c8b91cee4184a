package com.bralefen.share;

/**
 * The share targets a share panel offers; each is called when its item is tapped.
 */
public interface ShareViewListener {
    void onShareWeixinCircle();

    void onShareWeixin();

    void onShareWeibo();

    void onShareQQ();

    void onShareQzone();

    void onShareWeiboStory();

    void onShareToHJ();

    void onShareCommand();

    void onShareSms();

    void onShareQRCode();

    void onCopyLink();

    void onActionShare();

    void onMomentsShare();
}
