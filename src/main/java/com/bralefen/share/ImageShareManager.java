package com.bralefen.share;

import android.content.Context;

import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;

/**
 * Shares one picture to a social platform: the picture and its title, and what it is for the share statistics.
 */
public class ImageShareManager {

    private final Context context;
    private final ShareInfo shareInfo = new ShareInfo();
    private final ShareOperation shareOperation = new ShareOperation();

    public ImageShareManager(Context context) {
        this.context = context;
        shareInfo.onlyImage = true;
    }

    /** The picture (a local path or url), its title and where the share comes from. */
    public void setImageInfo(String imagePath, String title, int from) {
        shareInfo.imageUrl = imagePath;
        shareInfo.title = title;
        shareInfo.from = from;
    }

    public void setStatisticsInfo(String relateId, String page, String resourceType) {
        shareInfo.releateId = relateId;
        shareInfo.page = page;
        shareInfo.resourceType = resourceType;
    }

    /** The text marked on the picture, such as the id of the room it was taken in. */
    public void setLabel(String label) {
        shareInfo.waterText = label;
    }

    /** Hears the share's result (success, error, cancel); null stops hearing it. */
    public void setShareListener(ShareListener listener) {
        shareOperation.setShareListener(listener);
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void shareToWeixin() {
        share(ShareManager.ShareChannel.WEIXIN);
    }

    public void shareToWeixinCircle() {
        share(ShareManager.ShareChannel.WEIXIN_CIRCLE);
    }

    public void shareToQQ() {
        share(ShareManager.ShareChannel.QQ);
    }

    public void shareToQzone() {
        share(ShareManager.ShareChannel.QZONE);
    }

    public void shareToWeibo() {
        share(ShareManager.ShareChannel.WEIBO);
    }

    private void share(ShareManager.ShareChannel channel) {
        shareInfo.channel = channel;
        shareOperation.setShareInfo(shareInfo);
        shareOperation.doSocialShare(context, false, false);
    }
}
