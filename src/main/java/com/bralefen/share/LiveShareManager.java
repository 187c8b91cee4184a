/*
 * Shares a live room to one social channel directly, without a menu. setShareInfo builds the live
 * URL and the default title and description into a ShareInfo that it passes to ShareOperation.
 * Each shareTo method logs the event, restores the saved title and description, adds channel
 * tracking to the saved base URL and calls doSocialShare.
 */
package com.bralefen.share;

import android.content.Context;

import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

public class LiveShareManager {

    private Context context;
    private ShareOperation shareOperation = new ShareOperation();
    private ShareInfo shareInfo = new ShareInfo();

    /**
     * Passed unchanged to doSocialShare; nothing in this class changes them.
     */
    private boolean enabled = true;
    private boolean socialShareOption = false;
    public static final String defaultTitle = StringUtils.getAppString(R.string.share_live_default_title);
    public static final String defaultDesc = StringUtils.getAppString(R.string.share_live_defualt_desc);

    /**
     * Saved apart from shareInfo so that every share rebuilds shareInfo's title, description and
     * tagged URL from them.
     */
    private String url;
    private String title;
    private String desc;

    public LiveShareManager(Context context) {
        this.context = context;
    }

    public void setShareInfo(String authorId, String releateId, String content, boolean isMe, String nickname, int from, String imageUrl) {
        shareInfo.author = authorId;
        shareInfo.releateId = releateId;
        url = ShareContentBuilder.buildLiveUrl(releateId, authorId, UserUtils.getUid());
        shareInfo.url = url;
        shareInfo.title = defaultTitle;
        shareInfo.desc = defaultDesc;

        title = shareInfo.title;
        desc = defaultDesc;
        shareInfo.isMe = isMe;

        shareInfo.nickName = nickname;
        shareInfo.content = content;
        shareInfo.from = from;
        shareInfo.imageUrl = imageUrl;

        shareOperation.setShareInfo(shareInfo);
    }

    /**
     * Overwrites the author that setShareInfo stored.
     */
    public void setPageInfo(String author, String page, String resourceType) {
        shareInfo.author = author;
        shareInfo.page = page;
        shareInfo.resourceType = resourceType;
    }

    public void setImageUrl(String imageUrl) {
        shareInfo.imageUrl = imageUrl;
    }

    public void shareToWeixin() {
        shareToChannel(ShareManager.ShareChannel.WEIXIN);
    }

    public void shareToWeixinCircle() {
        shareToChannel(ShareManager.ShareChannel.WEIXIN_CIRCLE);
    }

    public void shareToWeibo() {
        shareToChannel(ShareManager.ShareChannel.WEIBO);
    }

    public void shareToQq() {
        shareToChannel(ShareManager.ShareChannel.QQ);
    }

    public void shareToQzone() {
        shareToChannel(ShareManager.ShareChannel.QZONE);
    }

    private void shareToChannel(ShareManager.ShareChannel channel) {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        shareInfo.channel = channel;
        shareInfo.title = title;
        shareInfo.desc = desc;
        // Needs url from an earlier setShareInfo call. Each share appends this channel's tracking
        // to the untagged base URL.
        shareInfo.url = ShareContentBuilder.appendTrackingParams(url, shareInfo.channel2Towhere());
        shareOperation.doSocialShare(context, enabled, socialShareOption);
    }
}
