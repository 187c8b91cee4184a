/*
 * Builds and shows a full-screen popup share menu for a feed item, then carries out the chosen
 * share. setFeed or setFeedWithFlag must run first. It records the share type and fills the menu's
 * ShareInfo with the URL, title, description, image, page and source codes, then hands it to
 * ShareOperation. showPopup, show4 or showWithTitle then inflate a fresh layout and fill ShareView
 * with a channel list chosen by isSimpleMenu, shareType and login state. The item callbacks log an
 * event and either call ShareOperation, launch the multi-image activity, or post a share-content
 * request whose reply opens a command dialog or an SMS.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.rallavel.lib.asocial.utils.ShareUtil;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.Image;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteOption;
import com.bralefen.dialog.CommandShareDialog;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.vote.VoteShareHelperKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentShareMenu implements View.OnClickListener {
    public static final String shareMeVideoContent = StringUtils.getAppString(R.string.share_me_video_content);
    public static final String shareOtherVideoContent = StringUtils
            .getAppString(R.string.share_other_video_content);
    public static final String shareLiveDefaultTitle = StringUtils.getAppString(R.string.share_live_default_title);

    /**
     * Replaced on every initPopup call, so isShowing and dismiss act only on the most recent
     * window.
     */
    private PopupWindow popupWindow;
    public Context context;
    /**
     * A fifth of the shorter screen side; only bindViewWidth reads it.
     */
    private int itemWidth;

    private ShareOperation shareOperation = new ShareOperation();
    /**
     * One ShareInfo per menu. setFeed refills it, and shareToChannel writes its channel and url
     * just before each share call.
     */
    private ShareInfo shareInfo = new ShareInfo();

    private boolean showMore;
    /**
     * Request type given to setFeed. Going by the resourceType each branch sets, 1 is live, 2
     * replay, 3 picture, 4 video or mv, and 16 is a vote.
     */
    private int shareType;

    private String page;
    /**
     * Set by requestShareContent and read by showCommand when the reply arrives: 1 opens the
     * command dialog and 2 sends an SMS.
     */
    private int resultMode = 1;

    private AuchorBean anchor;

    /**
     * Passed to ShareToHJActivity.launchWithMultiImage; only setFeedWithFlag sets it.
     */
    private boolean shareFlag;
    /**
     * Set while a share-content request is in flight so a second tap sends nothing; both response
     * callbacks clear it.
     */
    private boolean requesting = false;
    /**
     * Base URL without tracking. shareToChannel rebuilds shareInfo.url from it for each channel,
     * so parameters are never appended to an already tagged URL.
     */
    private String shareUrl;
    private TextView titleView;
    private ShareView shareView;
    /**
     * Portrait heights for the share grid: singleLayoutHeight for up to five items, layoutHeight
     * for more.
     */
    private int singleLayoutHeight;
    private int layoutHeight;

    /**
     * True only for request types 1 and 2.
     */
    private boolean isLiveShare = false;

    public BaseFocusFeed currentFeed;
    private View contentView;
    /**
     * Starts from the preference and can be overridden by showWithTitle. When true, getShareTypes
     * returns the full list; when false, the basic five.
     */
    private boolean isSimpleMenu = true;

    public ContentShareMenu(Context context, String page) {
        this.context = context;
        this.page = page;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int screenWidth = h < w ? h : w;
        // Using the shorter side keeps itemWidth the same in both orientations. For example,
        // 1080x1920 gives 1080 * 0.2 = 216 px.
        itemWidth = (int) (screenWidth * 0.2f);
        isSimpleMenu = PreferenceManager.isNewShareChannelEnabled();
        singleLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.share_layout_height_single);
        layoutHeight = context.getResources().getDimensionPixelSize(R.dimen.share_layout_height);
    }

    public PopupWindow show4() {
        return showPopup(null);
    }

    /**
     * The title depends on shareType, so setFeed should come first. When v is null, the new
     * content view itself is passed as the parent for showAtLocation.
     */
    public PopupWindow showPopup(View v) {
        initPopup(context);

        // Video (4), picture (3) and vote (16) get their own titles; live, replay and any other
        // type use the highlights title.
        if (shareType == 4) {
            titleView.setText(StringUtils.getAppString(R.string.video_share_title));
        } else if (shareType == 3) {
            titleView.setText(StringUtils.getAppString(R.string.share_wonderful_moment_friends));
        } else if (shareType == 16) {
            titleView.setText(StringUtils.getAppString(R.string.vote_share_title));
        } else {
            titleView.setText(StringUtils.getAppString(R.string.share_highlights_friends));
        }

        contentView.setAnimation(AnimationUtils.loadAnimation(context, getEnterAnimation()));
        popupWindow.showAtLocation(v == null ? contentView : v, Gravity.CENTER, 0, 0);

        return popupWindow;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Sets isSimpleMenu before inflating so that the item list follows it. The title is taken as
     * given instead of being chosen from shareType.
     */
    public void showWithTitle(boolean isSimpleMenu, String title) {
        this.isSimpleMenu = isSimpleMenu;
        initPopup(context);
        titleView.setText(title);
        contentView.setAnimation(AnimationUtils.loadAnimation(context, getEnterAnimation()));
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds a new view tree and a new window on every call; the old window is not reused. The
     * layout must contain share_title, share_view and share_menu_view.
     */
    private void initPopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(getLayoutId(), null);
        titleView = (TextView) contentView.findViewById(R.id.share_title);
        shareView = (ShareView) contentView.findViewById(R.id.share_view);

        initShareView();

        // Full-screen on both axes with the translucent background, so the popup dims the whole
        // screen. A click on share_menu_view goes to onClick, which dismisses it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.alpha20_black));
        popupWindow.setBackgroundDrawable(cd);

        contentView.findViewById(R.id.share_menu_view).setOnClickListener(this);
    }

    /**
     * Reads shareType and login state when the menu is shown, so both must be current before
     * showPopup or showWithTitle.
     */
    private void initShareView() {

        List<ShareViewType> shareViewTypes = getShareTypes();
        shareView.setShareItems(shareViewTypes);
        // context must be an Activity here and in shareHj, or the cast throws. The height is only
        // fixed in portrait.
        boolean isPortrait = Utils.isPortrait((Activity) context);
        if (isPortrait){
            // A logged-in video share in the full list has 5 + 1 + 3 = 9 items, which is more than
            // five, so it gets layoutHeight.
            if (shareViewTypes.size() > 5) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, layoutHeight );
                shareView.setLayoutParams(layoutParams);
            }else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, singleLayoutHeight );
                shareView.setLayoutParams(layoutParams);
            }
        }
        shareView.setListener(new SimpleShareViewListener() {
            @Override
            public void onShareWeixinCircle() {
                shareToChannel(ShareManager.ShareChannel.WEIXIN_CIRCLE);
            }

            @Override
            public void onShareWeixin() {
                shareToChannel(ShareManager.ShareChannel.WEIXIN);
            }

            @Override
            public void onShareWeibo() {
                shareToChannel(ShareManager.ShareChannel.WEIBO);
            }

            @Override
            public void onShareQQ() {
                shareToChannel(ShareManager.ShareChannel.QQ);
            }

            @Override
            public void onShareQzone() {
                shareToChannel(ShareManager.ShareChannel.QZONE);
            }

            @Override
            public void onShareWeiboStory() {
                LivingLog.d("fxj1014", "onShareToWeiBoStory");
                shareToChannel(ShareManager.ShareChannel.WEIBO_STORY);
            }

            @Override
            public void onShareToHJ() {
                // picPath is the path chosen in setFeed, which may be a local cache file path
                // rather than a URL. The event is logged after the popup closes.
                ShareHJBean bean = new ShareHJBean();
                bean.picPath = shareInfo.imageUrl;
                bean.relateId = shareInfo.releateId;
                ShareToHJActivity.launchWithMultiImage((Activity) context, bean, shareFlag);
                dismiss();
                EventAgentWrapper.onContentShare(BaseApplication.getContext(), "hj", bean.relateId, shareInfo.page, shareInfo.resourceType);
            }

            @Override
            public void onShareCommand() {
                // Mode 1 makes the server reply open the command dialog. The popup closes at once,
                // without waiting for the reply.
                EventAgentWrapper.onContentShare(BaseApplication.getContext(), "jkl", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
                requestShareContent(1, "cipher");
                dismiss();
            }

            @Override
            public void onCopyLink() {
                shareOperation.doCopy(context);
                EventAgentWrapper.onContentShare(BaseApplication.getContext(), "fuzhilianjie", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
                dismiss();
            }

            @Override
            public void onShareSms() {
                // Mode 2 sends the reply text to Utils.sendSms instead of showing a dialog.
                EventAgentWrapper.onContentShare(BaseApplication.getContext(), "sms", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
                requestShareContent(2, "sms");
                dismiss();
            }

            @Override
            public void onActionShare() {
                // Does nothing when no listener was set, and the popup stays open either way.
                if (downloadVideoListener != null) {
                    downloadVideoListener.onDownload();
                }
            }
        });
    }

    protected int getEnterAnimation() {
        return R.anim.push_up_in;
    }

    /**
     * Subclasses may swap the layout, but initPopup looks up share_title, share_view and
     * share_menu_view in it.
     */
    protected int getLayoutId() {
        return R.layout.popup_content_share;
    }

    /**
     * True isSimpleMenu yields the full list and false yields the basic five.
     */
    protected List<ShareViewType> getShareTypes() {
        if (!isSimpleMenu) {
            return getBasicShareTypes();
        } else {
            return getFullShareTypes();
        }
    }

    /**
     * The number given to each item is an id, not its position: the second item has id 0.
     */
    protected List<ShareViewType> getBasicShareTypes() {
        List<ShareViewType> types = new ArrayList<>();
        types.add(new ShareViewType("\u670b\u53cb\u5708", 1, ShareViewType.WEIXIN_CIRCLE));
        types.add(new ShareViewType("\u5fae\u4fe1", 0, ShareViewType.WEIXIN));
        types.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
        types.add(new ShareViewType("QQ\u7a7a\u95f4", 4, ShareViewType.QZONE));
        types.add(new ShareViewType("\u5fae\u535a", 2, ShareViewType.WEIBO));
        return types;
    }

    /**
     * The same entries as getFullShareTypes, minus the my-dynamic and download items.
     */
    protected List<ShareViewType> getExtendedShareTypes() {
        List<ShareViewType> types = new ArrayList<>();
        types.add(new ShareViewType("\u670b\u53cb\u5708", 1, ShareViewType.WEIXIN_CIRCLE));
        types.add(new ShareViewType("\u5fae\u4fe1", 0, ShareViewType.WEIXIN));
        types.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
        types.add(new ShareViewType("QQ\u7a7a\u95f4", 4, ShareViewType.QZONE));
        types.add(new ShareViewType("\u5fae\u535a", 2, ShareViewType.WEIBO));
        if (shareType == 4) {
            types.add(new ShareViewType("\u5fae\u535a\u6545\u4e8b", 10, ShareViewType.WEIBO_STORY));
        }
        if (UserUtils.isLogin()) {
            types.add(new ShareViewType("\u590d\u5236\u94fe\u63a5", 7, ShareViewType.COPY_LINK));
        }

        return types;
    }

    /**
     * List order is display order. Type 4 adds id 10, and UserUtils.isLogin() adds ids 7 and 5, plus 12
     * for type 4. A list longer than five switches the view to layoutHeight.
     */
    protected List<ShareViewType> getFullShareTypes() {
        List<ShareViewType> types = new ArrayList<>();
        types.add(new ShareViewType("\u670b\u53cb\u5708", 1, ShareViewType.WEIXIN_CIRCLE));
        types.add(new ShareViewType("\u5fae\u4fe1", 0, ShareViewType.WEIXIN));
        types.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
        types.add(new ShareViewType("QQ\u7a7a\u95f4", 4, ShareViewType.QZONE));
        types.add(new ShareViewType("\u5fae\u535a", 2, ShareViewType.WEIBO));
        if (shareType == 4) {
            types.add(new ShareViewType("\u5fae\u535a\u6545\u4e8b", 10, ShareViewType.WEIBO_STORY));
        }
        if (UserUtils.isLogin()) {
            types.add(new ShareViewType("\u590d\u5236\u94fe\u63a5", 7, ShareViewType.COPY_LINK));
            types.add(new ShareViewType("\u6211\u7684\u52a8\u6001", 5, ShareViewType.MY_DYNAMIC));
            if (shareType == 4) {
                types.add(new ShareViewType("\u4e0b\u8f7d\u89c6\u9891", 12, ShareViewType.DOWNLOAD_VIDEO));
            }
        }

        return types;
    }

    /**
     * An empty desc is replaced by SharePopupMenu.shareDesc, so desc is never left empty.
     */
    public void setShareInfo(String authorId, String relateId, String url, String title, String desc, String imageUrl, AuchorBean anchor, VideoParam videoParam) {
        // anchor is kept on the menu itself, not in ShareInfo.
        shareInfo.author = authorId;
        shareInfo.releateId = relateId;
        shareInfo.url = url;
        shareInfo.title = title;
        shareInfo.desc = desc;
        if (TextUtils.isEmpty(desc)) {
            shareInfo.desc = SharePopupMenu.shareDesc;
        }
        shareInfo.imageUrl = imageUrl;
        shareInfo.mVideoParam = videoParam;

        // page, resourceType, from and channel are written into this menu's ShareInfo later, by
        // setPageInfo, setSourceInfo and shareToChannel.
        shareOperation.setShareInfo(shareInfo);

        this.anchor = anchor;
    }

    public void setPageInfo(String page, String resourceType) {
        shareInfo.page = page;
        shareInfo.resourceType = resourceType;
    }

    /**
     * from is a numeric source code. setFeed uses 0 for live, 1 replay, 2 video, 9 mv and 4
     * picture, and for votes it sets 13 directly.
     */
    public void setSourceInfo(boolean showMore, int from) {
        this.showMore = showMore;
        shareInfo.from = from;
    }

    /**
     * Sets the width to itemWidth only when the view already has layout params. Clicks go to
     * onClick, which dismisses the popup.
     */
    private void bindViewWidth(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = itemWidth;
            view.setLayoutParams(params);
        }
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    /**
     * Logs the event before sharing. When setFeed stored a base URL, url is rebuilt from it with
     * tracking for this channel; otherwise the url from setShareInfo is used as is. The popup is
     * dismissed after doSocialShare returns.
     */
    private void shareToChannel(ShareManager.ShareChannel channel) {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        shareInfo.channel = channel;
        if (!TextUtils.isEmpty(shareUrl)) {
            shareInfo.url = ShareContentBuilder.appendTrackingParams(shareUrl, shareInfo.channel2Towhere());
        }
        shareOperation.doSocialShare(context, showMore, false);
        dismiss();
    }

    public void onShareCallback(String tag, String callback) {
    }

    /**
     * Does nothing when no popup has been built yet or when it is already hidden.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns false for any type other than 1, 2, 3, 4 or 16. In that case isMe, waterText,
     * nickName and content are already updated, but url and shareUrl keep their earlier values.
     */
    public boolean setFeed(int requestType, BaseFocusFeed feed, String author, String authorName, AuchorBean anchor) {
        shareType = requestType;
        currentFeed = feed;
        String me = UserUtils.getUid();
        // isMe needs a logged-in user whose uid equals author; a null uid gives false.
        if (UserUtils.isLogin() && me != null && me.equals(author)) {
            shareInfo.isMe = true;
        } else {
            shareInfo.isMe = false;
        }
        shareInfo.waterText = ShareUtil.buildFeedId(feed);
        shareInfo.nickName = authorName;

        // The formatted title goes into content, which requestShareContent posts as the title. A
        // null or empty title is left unformatted.
        String displayTitle = feed.title;
        if (!TextUtils.isEmpty(displayTitle)) {
            displayTitle = StringUtils.formatTitle(displayTitle);
        }

        shareInfo.content = displayTitle;
        // Built for every type, but a vote share uses voteShareUrl instead.
        String url = ShareContentBuilder.buildLiveUrl(feed.relateid, author, me);
        String title = shareLiveDefaultTitle;
        // For live and replay, the default title is passed as both title and description.
        if (requestType == 1) {
            isLiveShare = true;
            setShareInfo(author, feed.relateid, url, title, shareLiveDefaultTitle, resolveImagePath(feed.image), anchor, null);
            shareUrl = url;
            setPageInfo(page, "live");
            setSourceInfo(true, 0);
        } else if (requestType == 2) {
            isLiveShare = true;
            setShareInfo(author, feed.relateid, url, title, shareLiveDefaultTitle, resolveImagePath(feed.image), anchor, null);
            shareUrl = url;
            setPageInfo(page, "replay");
            setSourceInfo(true, 1);
        } else if (requestType == 4) {
            isLiveShare = false;
            title = shareOtherVideoContent;
            if (me != null && me.equals(author)) {
                title = shareMeVideoContent;
            }
            String videoTitle = feed.title;
            // For type 4 the feed must be a VideoFeed, or the cast throws.
            VideoFeed video = (VideoFeed) feed;
            VideoParam videoParam = new VideoParam();
            videoParam.mVideoWidth = video.width;
            videoParam.mVideoHeight = video.height;
            // The watermarked file is preferred whenever it is set.
            videoParam.mp4 = !TextUtils.isEmpty(video.watermark) ? video.watermark : video.mp4;
            // Mode 3 with a music title is shared as an mv and adds song, roomId and source 9. Any
            // other video uses source 2.
            if (video.mode == 3 && video.mv != null && !TextUtils.isEmpty(video.mv.music_title)) {
                if (TextUtils.isEmpty(videoTitle)) {
                    videoTitle = StringUtils.getAppString(R.string.user_sing_to_you);
                }

                setShareInfo(author, feed.relateid, url, videoTitle, title, resolveImagePath(feed.image), anchor, videoParam);
                shareInfo.song = video.mv.music_title;
                shareInfo.roomId = video.mv.relateid;
                setPageInfo(page, "mv");
                setSourceInfo(true, 9);
            } else {
                if (TextUtils.isEmpty(videoTitle)) {
                    videoTitle = StringUtils.getAppString(R.string.flyitem_short_video);
                }
                setShareInfo(author, feed.relateid, url, videoTitle, title, resolveImagePath(feed.image), anchor, videoParam);
                setPageInfo(page, "video");
                setSourceInfo(true, 2);
            }

            shareUrl = url;


        } else if (requestType == 3) {
            isLiveShare = false;
            String imagePath = feed.image;
            if (!TextUtils.isEmpty(imagePath)) {
                if (imagePath.startsWith("http")) {
                    // Images wider than 720 are shared as their small mobile size. Narrower ones use the cached
                    // local file when one exists and keep the remote URL otherwise.
                    if (feed.width > 720) {
                        imagePath = StringUtils.withMobileParam(feed.image);
                    } else {
                        String localPath = resolveImagePath(imagePath);
                        if (!TextUtils.isEmpty(localPath)) {
                            imagePath = localPath;
                        }
                    }
                } else if (imagePath.startsWith("file://")) {
                    imagePath = imagePath.replace("file://", "");
                }
            }
            LivingLog.e("wzt-hj", "share image:" + feed.image + ", imagePath:" + imagePath);
            // Title and description are both the default title. The image may be a URL, a cache
            // file path or a local path.
            setShareInfo(author, feed.relateid, url, shareLiveDefaultTitle, shareLiveDefaultTitle, imagePath, anchor, null);
            shareUrl = url;
            setPageInfo(page, "pic");
            setSourceInfo(true, 4);
        } else if (requestType == 16) {
            //投票分享
            isLiveShare = false;

            // imagePath is a fixed http logo here, so only the http branch runs. The width tested
            // is that of the first vote image, or 0 when there is none, so the logo is resized
            // only when that image is wider than 720.
            String imagePath = "https://images.example/vote_logo.png";
            // For type 16 the feed must be a VoteFeed with a non-null author, since buildShareUrl
            // reads author.uid.
            VoteFeed voteFeed = ((VoteFeed) feed);
            List<Image> images = voteFeed.getVote_images();
            String voteShareUrl = VoteShareHelperKt.buildShareUrl(voteFeed.relateid, voteFeed.author.uid, me);
            List<String> voteOptionNames = new ArrayList<String>();
            List<VoteOption> voteOptions = voteFeed.getOptions();
            // Null options give an empty list of option names.
            if (voteOptions != null) {
                for (VoteOption option : voteOptions
                        ) {
                    voteOptionNames.add(option.getText());
                }
            }
            String voteShareText = VoteShareHelperKt.buildVoteShareText(voteFeed.title, voteOptionNames);
            if (!TextUtils.isEmpty(imagePath)) {
                if (imagePath.startsWith("http")) {
                    int voteImageWidth = 0;
                    if (images != null && images.size() > 0) {
                        voteImageWidth = images.get(0).width;
                    }
                    if (voteImageWidth > 720) {
                        imagePath = StringUtils.withMobileParam(imagePath);
                    } else {
                        String localPath = resolveImagePath(imagePath);
                        if (!TextUtils.isEmpty(localPath)) {
                            imagePath = localPath;
                        }
                    }
                } else if (imagePath.startsWith("file://")) {
                    imagePath = imagePath.replace("file://", "");
                }
            }
            // Vote shares skip setPageInfo and setSourceInfo, so page, resourceType and showMore
            // keep their earlier values, and from is set to 13 directly.
            setShareInfo(author, feed.relateid, voteShareUrl, "【投票】" + voteFeed.title, voteShareText, imagePath, anchor, null);
            shareInfo.from = 13;
            shareUrl = voteShareUrl;

        } else {
            isLiveShare = false;
            return false;
        }

        return true;
    }

    public Uri getResourceUri(Context context, int resourceId) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + resources.getResourcePackageName(resourceId)
                + '/' + resources.getResourceTypeName(resourceId) + '/' + resources.getResourceEntryName(resourceId));
    }

    /**
     * Sets shareFlag before delegating; a plain setFeed call keeps whatever flag was set last.
     */
    public boolean setFeedWithFlag(int requestType, BaseFocusFeed feed, String author, String authorName, AuchorBean anchor, boolean shareFlag) {
        this.shareFlag = shareFlag;
        return setFeed(requestType, feed, author, authorName, anchor);
    }


    /**
     * Looks up the encoded-image cache key for the URL in the main disk cache. It returns the
     * cached file's absolute path when that file exists, and the input unchanged on any miss. The
     * input must be non-null for Uri.parse, and the cache must return file-backed resources or the
     * cast throws.
     */
    private String resolveImagePath(String imagePath) {
        String path = imagePath;
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imagePath)).build();

        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(request, null);
        if (cacheKey == null) {
            return path;
        }
        BinaryResource resource = null;
        resource = ImagePipelineFactory.getInstance()
                .getMainFileCache()
                .getResource(cacheKey);
        if (resource == null) {
            return path;
        }

        File file = ((FileBinaryResource) resource).getFile();
        if (file != null && file.exists()) {
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * Returns at once while a request is pending, so a second tap's mode is dropped. Otherwise it
     * posts author (only when non-empty), relateid, type from from2Str, towhere, and title
     * (content or an empty string).
     */
    private void requestShareContent(int resultMode, String towhere) {
        if (requesting) {
            return;
        }
        requesting = true;
        this.resultMode = resultMode;
        ModelRequestListener requestListener = new ModelRequestListener<ShareContentBean>() {
            @Override
            public void onAsyncResponse(ShareContentBean shareContentBean) {
            }

            @Override
            public void onResponse(ShareContentBean shareContentBean) {
                requesting = false;
                // Success needs a non-null reply with non-empty content; any other reply shows the
                // failure toast.
                boolean finish = false;
                if (shareContentBean != null) {
                    LivingLog.e("wzt-share", "command-success, errno:" + shareContentBean.errno + " bean:" + shareContentBean);
                    if (shareContentBean != null) {
                        String content = shareContentBean.content;
                        if (!TextUtils.isEmpty(content)) {
                            finish = true;
                            // Placeholders in the server text are filled from this menu's
                            // shareInfo before it is shown.
                            showCommand(ShareContentBuilder.fillPlaceholders(content, shareInfo));
                        }
                    }
                }

                if (!finish) {
                    showFailToast();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ShareContentBean ret) {
                LivingLog.e("wzt-share", "command-failed, errno:" + errno + ", msg:" + msg);
                showFailToast();
                requesting = false;
            }
        };

        ModelRequest request = new ModelRequest<>(1, HttpConstant.Other.shareLinkUrl, requestListener);

        if (!TextUtils.isEmpty(shareInfo.author)) {
            request.addPostParameter("author", shareInfo.author);
        }
        request.addPostParameter("relateid", shareInfo.releateId);
        request.addPostParameter("type", shareInfo.from2Str());
        request.addPostParameter("towhere", towhere);

        if (!TextUtils.isEmpty(shareInfo.content)) {
            request.addPostParameter("title", shareInfo.content);
        } else {
            request.addPostParameter("title", "");
        }

        HttpClient.addRequest(request);
    }

    /**
     * Shows nothing when context is null.
     */
    private void showFailToast() {
        if (context != null) {
            ToastUtils.showToastText(context, StringUtils.getAppString(R.string.share_fail_get_jiaokouling));
        }
    }

    /**
     * Mode 1 opens the command dialog and mode 2 passes the text to Utils.sendSms; any other mode does
     * nothing.
     */
    private void showCommand(String s) {
        if (resultMode == 1) {
            if (context != null) {
                CommandShareDialog.create(context, s).show();
            }
        } else if (resultMode == 2) {
            Utils.sendSms("", s);
        }
    }

    /**
     * Set through setDownloadListener. While it is null, the download item does nothing.
     */
    public DownloadVideoListener downloadVideoListener;

    public void setDownloadListener(DownloadVideoListener downloadListener) {
        this.downloadVideoListener = downloadListener;
    }

    public interface DownloadVideoListener {
        void onDownload();
    }

}
