/*
 * Builds and shows a dialog of share targets, then hands the chosen target to a ShareOperation.
 * Callers first fill the one reused ShareInfo through a set… method. Those methods also raise
 * flags (H5, red packet, year bag, pending, image-only, hidden capture, invisible). Each time the
 * dialog is shown, buildShareList reads these flags to pick the channel items and the panel
 * height. Taps return through the ShareViewListener callbacks: social channels pass through
 * shareWithInvisibleCheck to shareToChannel, while the command and SMS items post a request and
 * deliver the returned text. The static shareDirectly and shareDirect share without a menu, and
 * onDestroy clears context so later callbacks skip their UI work.
 */
package com.bralefen.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager.ShareChannel;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CommandShareDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.personal.QRCodePopup;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the dialog's dismiss listener, as a plain click listener and as the listener for the
 * share view's item taps, so a single instance owns the whole flow from showing the menu to
 * starting a share.
 */
public class SharePopupMenu implements OnDismissListener, OnClickListener, ShareViewListener {

    /**
     * Run by onActionShare just before the menu is dismissed.
     */
    public interface ShareActionCallBack {
        void onAction();
    }

    /**
     * onShareShow fires from showDialog and showBottom before the item list is built.
     * onShareDismiss fires from onDismiss on every dismissal, including outside touches and the
     * close button.
     */
    public interface ShareDismissListener {
        void onShareShow();

        void onShareDismiss();
    }

    /**
     * Sent as the "towhere" post parameter by requestShareContent, one for each delivery mode.
     */
    public static final String TOWHERE_CIPHER = "cipher";
    public static final String TOWHERE_SMS = "sms";
    /**
     * Stored in commandMode so that showCommandDialog, which runs when the response arrives, knows
     * whether to open a dialog or an SMS.
     */
    public static final int MODE_COMMAND_DIALOG = 1;
    public static final int MODE_SMS = 2;
    private static final String RULE_URL = "http://activity.promo.example/web/share/banner/2018/shareBox/index.html#/rule";
    /**
     * Static fallbacks, resolved once when the class loads and used wherever a title or
     * description is empty.
     */
    public static final String shareTitle = StringUtils.getFormattedString(R.string.pu);
    public static final String shareDesc = StringUtils.getFormattedString(R.string.oZ);
    private ShareView shareView;
    private ShareListView shareListView;
    private Dialog dialog;
    private View contentView;
    /**
     * One ShareInfo is reused for the life of the menu. Setters change it in place, so a value
     * from an earlier set… call stays until another call overwrites it.
     */
    private ShareOperation shareOperation = new ShareOperation();
    private ShareInfo shareInfo = new ShareInfo();
    /**
     * Never reassigned in this class, so doSocialShare always receives false for this argument
     * from shareToChannel.
     */
    private boolean persistShare = false;
    private boolean showChannels = true;
    private AuchorBean anchorBean;
    private String pendingSource;
    /**
     * Set only by the two setShareContent variants. When non-empty, shareToChannel rebuilds
     * shareInfo.url from it for each channel.
     */
    private String baseUrl;
    private boolean captureEnabled;
    /**
     * Set only by setPendingSource and never cleared here. Once true, it selects the pending
     * branch of buildShareList for as long as the menu lives.
     */
    private boolean hasPendingShare = false;
    private ImageView bannerImage;
    private boolean invisibleMode = false;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private ShareDismissListener dismissListener;
    private int commandMode = MODE_COMMAND_DIALOG;
    private Context context;
    /**
     * Blocks a second requestShareContent while one is in flight. Both network callbacks clear it.
     */
    private boolean requesting = false;
    private ShareActionCallBack actionCallBack;
    private boolean hideCapture;
    private boolean imageOnlyShare = false;
    private boolean useListLayout = false;
    private boolean reserved = false;
    private boolean isRedPacket;
    /**
     * Both heights are read from dimensions in the constructor. The larger one is used when a
     * logged-in user gets the extra items in the grid layout.
     */
    private int heightDefault;
    private int heightWithExtra;
    private boolean momentsFirst = false;
    /**
     * Snapshots that shareToChannel writes back into shareInfo right before sharing. This undoes
     * any later overwrite of title or desc.
     */
    private String cachedTitle;
    private String cachedDesc;
    private boolean isYearBag;

    private TextView ruleView;

    private boolean isH5Share;

    /**
     * Only reads resources here. The dialog and its views are created later by initDialog, so
     * fields such as bannerImage and ruleView stay null until a show method runs.
     */
    public SharePopupMenu(Context context) {
        this.context = context;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        heightDefault = context.getResources().getDimensionPixelSize(R.dimen.fD);
        heightWithExtra = context.getResources().getDimensionPixelSize(R.dimen.fC);
    }

    /**
     * Besides storing the source, this permanently routes buildShareList into its pending branch.
     */
    public void setPendingSource(String pendingSource) {
        this.pendingSource = pendingSource;
        hasPendingShare = true;
    }

    public void setUseListLayout(boolean use) {
        useListLayout = use;
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
        this.invisibleCallBack = invisibleCallBack;
    }

    public void enableInvisibleMode() {
        invisibleMode = true;
    }

    public void showPopup() {
        showDialog(false);
    }

    /**
     * Returns at once if the dialog is already visible. Otherwise it builds a fresh Dialog each
     * time, replacing the previous views. The list layout becomes a fixed-width, full-height panel
     * on the right; the grid layout becomes a full-width panel at the bottom.
     */
    public void showDialog(boolean reserved) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Must run before buildShareList, which reads bannerImage, ruleView and whichever of
        // shareView or shareListView this creates.
        initDialog(context);

        if (dismissListener != null) {
            dismissListener.onShareShow();
        }
        buildShareList();
        if (useListLayout) {
            LayoutParams params = dialog.getWindow().getAttributes();
            params.width = context.getResources().getDimensionPixelOffset(R.dimen.fE);
            params.height = LayoutParams.MATCH_PARENT;
            dialog.getWindow().setGravity(Gravity.RIGHT);
            dialog.show();
        } else {
            LayoutParams params = dialog.getWindow().getAttributes();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    }

    /**
     * Branches are checked in priority order: H5, red-packet or year-bag first; then invisible
     * mode or hidden capture; then pending share; then image-only. If none applies, no items are
     * set and the height is left unchanged. Every branch starts with WEIXIN_CIRCLE, WEIXIN and QQ.
     * QZONE follows unless shareInfo.onlyImage is set.
     */
    private void buildShareList() {
        boolean logined = UserUtils.isLogin();
        // Outside invisible mode, this hides the banner and removes the rule-page listener that
        // initDialog attached.
        if (!invisibleMode) {
            bannerImage.setVisibility(View.GONE);
            ruleView.setOnClickListener(null);
        }
        // The single | on two booleans gives the same result as ||; it just evaluates both
        // operands.
        if (isH5Share || (isRedPacket | isYearBag)) {
            List<ShareViewType> shareDatas = new ArrayList<>();
            shareDatas.add(new ShareViewType("\u670b\u53cb\u5708", 1, ShareViewType.WEIXIN_CIRCLE));
            shareDatas.add(new ShareViewType("\u5fae\u4fe1", 0, ShareViewType.WEIXIN));
            shareDatas.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
            if (!shareInfo.onlyImage) {
                shareDatas.add(new ShareViewType("QQ\u7a7a\u95f4", 4, ShareViewType.QZONE));
            }
            if (useListLayout) {
                shareListView.setItems(shareDatas);
            } else {
                shareView.setShareItems(shareDatas);
                setViewHeight(heightDefault);
            }
        } else {
            // Example: invisibleMode true, hideCapture false, momentsFirst false, logged in, not
            // image-only gives seven items ending in SCREENSHOT. With hideCapture true the same
            // case gives six items and no SCREENSHOT.
            if (invisibleMode || hideCapture) {
                List<ShareViewType> shareDatas = new ArrayList<>();
                // The moments-first ordering leaves out every logged-in extra, so the grid keeps
                // the default height.
                if (momentsFirst) {
                    shareDatas.add(new ShareViewType("\u670b\u53cb\u5708", 1, ShareViewType.WEIXIN_CIRCLE));
                    shareDatas.add(new ShareViewType("\u5fae\u4fe1", 0, ShareViewType.WEIXIN));
                    shareDatas.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
                    if (!shareInfo.onlyImage) {
                        shareDatas.add(new ShareViewType("QQ\u7a7a\u95f4", 4, ShareViewType.QZONE));
                    }
                    if (useListLayout) {
                        shareListView.setItems(shareDatas);
                    } else {
                        shareView.setShareItems(shareDatas);
                        setViewHeight(heightDefault);
                    }
                } else {
                    shareDatas.add(new ShareViewType("\u670b\u53cb\u5708", 1, ShareViewType.WEIXIN_CIRCLE));
                    shareDatas.add(new ShareViewType("\u5fae\u4fe1", 0, ShareViewType.WEIXIN));
                    shareDatas.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
                    if (!shareInfo.onlyImage) {
                        shareDatas.add(new ShareViewType("QQ\u7a7a\u95f4", 4, ShareViewType.QZONE));
                    }
                    // Only logged-in users get MY_DYNAMIC and COPY_LINK. SCREENSHOT is added only
                    // when capture is not hidden, which here means invisible mode is what chose
                    // this branch.
                    if (logined) {
                        shareDatas.add(new ShareViewType("\u6211\u7684\u52a8\u6001", 5, ShareViewType.MY_DYNAMIC));
                        shareDatas.add(new ShareViewType("\u590d\u5236\u94fe\u63a5", 7, ShareViewType.COPY_LINK));
                        if (!hideCapture) {
                            shareDatas.add(new ShareViewType("\u622a\u5c4f\u5206\u4eab", 13, ShareViewType.SCREENSHOT));
                        }
                    }
                    if (useListLayout) {
                        shareListView.setItems(shareDatas);
                    } else {
                        shareView.setShareItems(shareDatas);
                        // Height is set only for the grid view. The list layout takes its size
                        // from the dialog window in showDialog.
                        if (logined) {
                            setViewHeight(heightWithExtra);
                        } else {
                            setViewHeight(heightDefault);
                        }
                    }
                }

            } else {
                if (hasPendingShare) {
                    List<ShareViewType> shareDatas = new ArrayList<>();
                    if (momentsFirst) {
                        shareDatas.add(new ShareViewType("\u670b\u53cb\u5708", 1, ShareViewType.WEIXIN_CIRCLE));
                        shareDatas.add(new ShareViewType("\u5fae\u4fe1", 0, ShareViewType.WEIXIN));
                        shareDatas.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
                        if (!shareInfo.onlyImage) {
                            shareDatas.add(new ShareViewType("QQ\u7a7a\u95f4", 4, ShareViewType.QZONE));
                        }
                        if (useListLayout) {
                            shareListView.setItems(shareDatas);
                        } else {
                            shareView.setShareItems(shareDatas);
                            setViewHeight(heightDefault);
                        }
                    } else {
                        // Capture cannot be hidden in this branch, so logged-in users always get
                        // SCREENSHOT. COPY_LINK comes before MY_DYNAMIC here, the reverse of the
                        // invisible branch.
                        shareDatas.add(new ShareViewType("\u670b\u53cb\u5708", 1, ShareViewType.WEIXIN_CIRCLE));
                        shareDatas.add(new ShareViewType("\u5fae\u4fe1", 0, ShareViewType.WEIXIN));
                        shareDatas.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
                        if (!shareInfo.onlyImage) {
                            shareDatas.add(new ShareViewType("QQ\u7a7a\u95f4", 4, ShareViewType.QZONE));
                        }
                        if (logined) {
                            shareDatas.add(new ShareViewType("\u590d\u5236\u94fe\u63a5", 7, ShareViewType.COPY_LINK));
                            shareDatas.add(new ShareViewType("\u6211\u7684\u52a8\u6001", 5, ShareViewType.MY_DYNAMIC));
                            shareDatas.add(new ShareViewType("\u622a\u5c4f\u5206\u4eab", 13, ShareViewType.SCREENSHOT));
                        }
                        if (useListLayout) {
                            shareListView.setItems(shareDatas);
                        } else {
                            shareView.setShareItems(shareDatas);
                            if (logined) {
                                setViewHeight(heightWithExtra);
                            } else {
                                setViewHeight(heightDefault);
                            }
                        }
                    }
                } else {
                    // The image-only item set never includes QZONE, whatever shareInfo.onlyImage
                    // holds.
                    if (imageOnlyShare) {
                        List<ShareViewType> shareDatas = new ArrayList<>();
                        shareDatas.add(new ShareViewType("\u670b\u53cb\u5708", 1, ShareViewType.WEIXIN_CIRCLE));
                        shareDatas.add(new ShareViewType("\u5fae\u4fe1", 0, ShareViewType.WEIXIN));
                        shareDatas.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
                        if (useListLayout) {
                            shareListView.setItems(shareDatas);
                        } else {
                            shareView.setShareItems(shareDatas);
                            setViewHeight(heightDefault);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only to shareView. The width stays wrap-content and only the height changes.
     */
    private void setViewHeight(int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
        shareView.setLayoutParams(params);
    }

    /**
     * Returns false until a show method has created the dialog.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    /**
     * Unlike showDialog, this reuses an existing dialog and has no already-showing check. It
     * always places the window as a full-width bottom panel, regardless of useListLayout.
     */
    public void showBottom() {
        if (dialog == null) {
            initDialog(context);
        }
        if (dismissListener != null) {
            dismissListener.onShareShow();
        }
        buildShareList();
        LayoutParams params = dialog.getWindow().getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * The title argument becomes shareInfo.author and goes into the live URL together with the id
     * and current uid. The shown title is always the fixed shareTitle. Clears the mini-program
     * target and the red-packet and year-bag flags, so a reused menu drops those modes.
     */
    public void setShareContent(String title, String id, String targetUid, String describe,
                                String iconUrl, boolean isAnchor, String extras,
                                String quotation, AuchorBean anchorBean) {
        shareInfo.author = title;
        shareInfo.releateId = id;
        baseUrl = ShareContentBuilder.buildLiveUrl(id, title, UserUtils.getUid());
        shareInfo.url = baseUrl;
        shareInfo.title = shareTitle;
        shareInfo.desc = describe;
        shareInfo.imageUrl = iconUrl;
        // A null or empty describe falls back to shareDesc, and that fallback is what gets cached.
        if (TextUtils.isEmpty(describe)) {
            shareInfo.desc = shareDesc;
        }
        cachedTitle = shareInfo.title;
        cachedDesc = shareInfo.desc;
        shareInfo.isMe = isAnchor;
        shareInfo.nickName = extras;
        shareInfo.content = quotation;
        shareInfo.wxUname = null;
        shareInfo.wxPath = null;
        isRedPacket = false;
        isYearBag = false;
        shareOperation.setShareInfo(shareInfo);
        this.anchorBean = anchorBean;
    }

    /**
     * Same as setShareContent, but it records noCapture into hideCapture and leaves isRedPacket
     * and isYearBag untouched.
     */
    public void setShareContentHidden(String title, String id, String targetUid, String describe,
                                      String iconUrl, boolean isAnchor, String extras,
                                      String quotation, AuchorBean anchorBean, boolean noCapture) {
        shareInfo.author = title;
        shareInfo.releateId = id;
        baseUrl = ShareContentBuilder.buildLiveUrl(id, title, UserUtils.getUid());
        shareInfo.url = baseUrl;
        shareInfo.title = shareTitle;
        shareInfo.desc = describe;
        shareInfo.imageUrl = iconUrl;
        if (TextUtils.isEmpty(describe)) {
            shareInfo.desc = shareDesc;
        }
        cachedTitle = shareInfo.title;
        cachedDesc = shareInfo.desc;
        shareInfo.isMe = isAnchor;
        shareInfo.nickName = extras;
        shareInfo.content = quotation;
        shareInfo.wxUname = null;
        shareInfo.wxPath = null;
        shareOperation.setShareInfo(shareInfo);
        this.anchorBean = anchorBean;
        hideCapture = noCapture;
    }

    /**
     * Adds the current user's id to the URL unless "userid=" is already present. Example:
     * "page?x=1" becomes "page?x=1&userid=" plus the uid, while "page" becomes "page?userid=" plus
     * the uid. Afterwards isH5Share stays true for this instance, so buildShareList always takes
     * its first branch.
     */
    public void setH5Share(String id, String url, String title, String description, String imageUrl, String from) {
        if (!TextUtils.isEmpty(url) && !url.contains("userid=")) {
            if (url.contains("?")) {
                url = url + "&userid=" + UserUtils.getUid();
            } else {
                url = url + "?userid=" + UserUtils.getUid();
            }
        }
        LivingLog.logWarn("share_debug", "shareUrl-" + url);
        shareInfo.releateId = id;
        shareInfo.url = url;
        shareInfo.title = title;
        shareInfo.desc = description;
        shareInfo.imageUrl = imageUrl;
        shareInfo.page = "h5";
        if (TextUtils.isEmpty(title)) {
            shareInfo.title = shareTitle;
        }
        if (TextUtils.isEmpty(description)) {
            shareInfo.desc = shareDesc;
        }
        // onlyImage is switched on here but never switched off, so it carries over to later shares
        // on the same menu.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageUrl)) {
            shareInfo.onlyImage = true;
        }
        // Turns capture off and records 6 as the share origin.
        setShareFrom(false, 6);
        shareOperation.setShareInfo(shareInfo);
        isH5Share = true;
    }

    /**
     * setShareContent clears the name and path, so this must be called after it for the values to
     * survive.
     */
    public void setWeixinTarget(String uname, String path, int type) {
        shareInfo.wxUname = uname;
        shareInfo.wxPath = path;
        shareInfo.wxType = type;
    }

    /**
     * Marks the share as image-only with a placeholder id of "-1" and uses the title as the
     * description. This does not set imageOnlyShare, so the menu item set does not change.
     */
    public void setImageShare(String url, String title) {
        shareInfo.releateId = "-1";
        shareInfo.from = 4;
        shareInfo.imageUrl = url;
        shareInfo.onlyImage = true;
        shareInfo.desc = title;
        shareOperation.setShareInfo(shareInfo);
    }

    /**
     * Differs from setImageOnlyShare only in the origin value 0 and in leaving imageOnlyShare
     * unset.
     */
    public void setDefaultImageShare(String url) {
        shareInfo.releateId = "-1";
        shareInfo.from = 0;
        shareInfo.imageUrl = url;
        shareInfo.onlyImage = true;
        shareInfo.desc = StringUtils.getFormattedString(R.string.oV);
        shareOperation.setShareInfo(shareInfo);
    }

    /**
     * The only setter that raises imageOnlyShare, which selects the three-item set in
     * buildShareList when no earlier branch applies.
     */
    public void setImageOnlyShare(String url) {
        shareInfo.releateId = "-1";
        shareInfo.from = 4;
        shareInfo.imageUrl = url;
        shareInfo.onlyImage = true;
        shareInfo.desc = StringUtils.getFormattedString(R.string.oV);
        shareOperation.setShareInfo(shareInfo);
        imageOnlyShare = true;
    }

    public void setImageUrl(String imageUrl) {
        shareInfo.imageUrl = imageUrl;
    }

    public void setShowChannels(boolean show) {
        showChannels = show;
    }

    /**
     * Overwrites author, which setShareContent filled from its title argument, so call order
     * decides which value the command request and the rule page receive.
     */
    public void setSourceInfo(String sourceUid, String sourcePage, String sourceType) {
        shareInfo.author = sourceUid;
        shareInfo.page = sourcePage;
        shareInfo.resourceType = sourceType;
    }

    public void setCaptureListener(ShareOperation.ShareCaptureListener listener) {
        shareOperation.setCaptureListener(listener);
    }

    public void setShareFrom(boolean capture, int from) {
        captureEnabled = capture;
        shareInfo.from = from;
    }

    /**
     * An empty id forces world_ts off. A non-empty id leaves world_ts as it was.
     */
    public void setTsId(String id) {
        shareInfo.ts_id = id;
        if (TextUtils.isEmpty(id)) {
            shareInfo.world_ts = false;
        }
    }

    /**
     * Passes the capture path and the current context to the operation. After onDestroy that
     * context is null.
     */
    public void onCaptureFinished(String path) {
        shareOperation.afterCapture(context, path);
    }

    /**
     * Does nothing when context is null. Both layouts register this menu as the item listener and
     * look up the rule view by the same id. The banner is looked up through the dialog rather than
     * contentView.
     */
    private void initDialog(Context context) {
        if (context == null) {
            return;
        }

        if (useListLayout) {
            dialog = new Dialog(context, R.style.kc);
            contentView = LayoutInflater.from(context).inflate(R.layout.iT, null);
            dialog.setContentView(contentView);
            shareListView = (ShareListView) contentView.findViewById(R.id.Of);
            shareListView.setListener(this);
            ruleView = contentView.findViewById(R.id.FT);
        } else {
            dialog = new Dialog(context, R.style.kb);
            contentView = LayoutInflater.from(context).inflate(R.layout.iS, null);
            dialog.setContentView(contentView);
            shareView = (ShareView) contentView.findViewById(R.id.Oc);
            shareView.setListener(this);
            ruleView = contentView.findViewById(R.id.FT);
        }

        bannerImage = (ImageView) dialog.findViewById(R.id.Ob);
        // Close button inside the layout. Dismissing through it still reaches onDismiss, and from
        // there the dismiss listener.
        dialog.findViewById(R.id.gk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Attaches the rule-page listener, then hides the view straight away. buildShareList may
        // remove the listener again outside invisible mode.
        ruleView.setOnClickListener(new JumpH5ClickListener());
        hideRuleButton();
        // Touching outside the dialog cancels it, which also ends in onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
    }

    public void hideRuleButton() {
        if (ruleView != null) {
            ruleView.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses the dialog if it is showing and does nothing otherwise.
     */
    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Writes back the cached title and description, records the statistics event, sets the channel
     * and rebuilds the URL with channel tracking. It then reports the share and starts the social
     * share. The menu closes even when context is gone.
     */
    private void shareToChannel(final ShareChannel channel) {
        // Empty caches leave the current shareInfo values in place.
        if (!TextUtils.isEmpty(cachedTitle)) {
            shareInfo.title = cachedTitle;
        }
        if (!TextUtils.isEmpty(cachedDesc)) {
            shareInfo.desc = cachedDesc;
        }
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        shareInfo.channel = channel;
        // When no setShareContent call has set baseUrl, such as in a pure H5 share, the URL keeps
        // whatever setH5Share or another setter stored.
        if (!TextUtils.isEmpty(baseUrl)) {
            shareInfo.url = ShareContentBuilder.appendTrackingParams(baseUrl, shareInfo.channel2Towhere());
        }
        if (context != null) {
            // The share report and the share itself are skipped after onDestroy has cleared
            // context.
            HttpNetHelper.userShareLive(shareInfo.releateId,null);
            shareOperation.doSocialShare(context, captureEnabled, persistShare);
        }
        dismiss();
    }

    /**
     * An H5 page's share to the one channel it names ("weixin", "circle", "weibo", "qq", ...),
     * without the menu. A channel name that is none of these shows the menu instead.
     */
    public static void shareDirectly(Context context, String shareType, String title, String desc, String url, String imageUrl,
                                     String channelName, String callback, String from, String pkUid, int shareFlag) {
        // A fresh menu is used only for this call. setH5Share puts it in H5 mode, so the fallback
        // popup shows the H5 item set. Channel matching is an exact, case-sensitive comparison
        // with getChannel(), and a null name matches nothing.
        SharePopupMenu menu = new SharePopupMenu(context);
        menu.setH5Share(null, url, title, desc, imageUrl, from);
        for (ShareChannel channel : ShareChannel.values()) {
            if (TextUtils.equals(channel.getChannel(), channelName)) {
                // Invisible mode is off on a new instance, so this goes straight to
                // shareToChannel.
                menu.shareWithInvisibleCheck(channel);
                return;
            }
        }
        menu.showPopup();
    }

    /**
     * In invisible mode with a live context, the share waits on the helper's dialog. A skip
     * shares. A rejection shares and then notifies invisibleCallBack.
     */
    private void shareWithInvisibleCheck(final ShareChannel channel) {
        if (invisibleMode && context != null) {
            NobleInvisibleHelper.getInstance().checkAndShow(context, new NobleInvisibleHelper.InvisibleDialogCallBack() {
                @Override
                public void onSkipped() {
                    shareToChannel(channel);
                }

                @Override
                public void onAllowed() {
                }

                @Override
                public void onRejected() {
                    shareToChannel(channel);

                    if (invisibleCallBack != null) {
                        invisibleCallBack.onCallback();
                    }
                }
            });
        } else {
            // 正常分享
            shareToChannel(channel);
        }
    }

    public void setActionCallBack(ShareActionCallBack callBack) {
        actionCallBack = callBack;
    }

    public void setDismissListener(ShareDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Forwards every dismissal, whatever closed the dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dismissListener != null) {
            dismissListener.onShareDismiss();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setShouldShare(boolean shouldShare) {
        if (shareOperation != null) {
            shareOperation.shouldShare(shouldShare);
        }

    }

    /**
     * Clears context, so network callbacks and share paths that test it skip their work. The
     * dialog itself is not dismissed here.
     */
    public void onDestroy() {
        context = null;
        invisibleCallBack = null;
        dismissListener = null;
        shareOperation.onDestroy();
    }

    /**
     * Posts the share details and, on success, shows the returned text through showCommandDialog
     * using the mode stored here. Calls made while a request is pending are dropped.
     */
    private void requestShareContent(int mode, final String towhere) {
        if (requesting) {
            return;
        }
        // Set before the request is queued and cleared in both callbacks. If neither callback ever
        // runs, later calls stay blocked.
        requesting = true;
        commandMode = mode;

        ModelRequestListener listener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Object extra) {
                LivingLog.writeLog("cmd-share", "command-failed, errno:" + errno + ", msg:" + errmsg);
                requesting = false;
                // No toast once the hosting activity is finishing.
                if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                showFailToast();
            }

            @Override
            public void onResponse(Object response) {
                requesting = false;
                if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                boolean handled = false;
                if (response != null) {
                    // The cast relies on the response class registered on the request below.
                    ShareContentBean contentBean = (ShareContentBean) response;
                    LivingLog.writeLog("cmd-share", "command-success, errno:" + contentBean.errno + " bean:" + contentBean);
                    if (contentBean != null && !TextUtils.isEmpty(contentBean.content)) {
                        handled = true;
                        // The returned content is combined with the current shareInfo, so changes
                        // made while the request was in flight show up in the text.
                        showCommandDialog(ShareContentBuilder.buildShareText(contentBean.content, shareInfo));
                    }
                }
                if (!handled) {
                    showFailToast();
                }
            }
        };

        ModelRequest request = new ModelRequest<>(1, HttpConstant.Other.shareLinkUrl, listener);
        request.setResponseClass(ShareContentBean.class);
        // Author is sent only when non-empty. Title is always sent, as an empty string when there
        // is no content.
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
        HttpClient.enqueue(request);
    }

    private void showFailToast() {
        if (context != null) {
            ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.oX));
        }
    }

    /**
     * Any exception from showing the command dialog is caught and dropped. In SMS mode the text is
     * passed with an empty recipient.
     */
    private void showCommandDialog(String text) {
        if (commandMode == MODE_COMMAND_DIALOG) {
            if (context != null) {
                CommandShareDialog dialog = CommandShareDialog.create(context, text);
                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }
        } else if (commandMode == MODE_SMS) {
            Utils.sendSms("", text);
        }
    }

    /**
     * Splits seconds into whole minutes and remaining seconds. Example: 125 gives minutes 2,
     * seconds 5; 45 gives minutes 0, seconds 45.
     */
    public String formatDuration(int duration) {
        int minutes = duration / 60;
        int seconds;
        if (duration >= 60) {
            seconds = duration - minutes * 60;
            if (seconds >= 60) {
                seconds = seconds - 60;
            }
        } else {
            seconds = duration;
        }
        return StringUtils.getFormattedString(R.string.js, minutes, seconds);
    }

    /**
     * The five regular channels go through the invisible-mode check. The story channel below calls
     * shareToChannel directly.
     */
    @Override
    public void onShareWeixinCircle() {
        shareWithInvisibleCheck(ShareChannel.WEIXIN_CIRCLE);
    }

    @Override
    public void onShareWeixin() {
        shareWithInvisibleCheck(ShareChannel.WEIXIN);
    }

    @Override
    public void onShareWeibo() {
        shareWithInvisibleCheck(ShareChannel.WEIBO);
    }

    @Override
    public void onShareQQ() {
        shareWithInvisibleCheck(ShareChannel.QQ);
    }

    @Override
    public void onShareQzone() {
        shareWithInvisibleCheck(ShareChannel.QZONE);
    }

    @Override
    public void onShareWeiboStory() {
        shareToChannel(ShareChannel.WEIBO_STORY);
    }

    /**
     * Records the statistics event, passes the image and related id in a ShareHJBean, and launches
     * the activity using context as an Activity.
     */
    @Override
    public void onShareToHJ() {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), "hj", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        ShareHJBean shareHJBean = new ShareHJBean();
        shareHJBean.picPath = shareInfo.imageUrl;
        shareHJBean.relateId = shareInfo.releateId;
        if (context != null) {
            ShareToHJActivity.launch((Activity) context, shareHJBean);
        }
        dismiss();
    }

    /**
     * The menu closes at once while the request runs. The result appears later in a dialog or as a
     * failure toast.
     */
    @Override
    public void onShareCommand() {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), "jkl", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        requestShareContent(MODE_COMMAND_DIALOG, TOWHERE_CIPHER);
        dismiss();
    }

    @Override
    public void onShareSms() {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), "sms", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        requestShareContent(MODE_SMS, TOWHERE_SMS);
        dismiss();
    }

    /**
     * Only opens when context is an Activity, and only then closes the menu. It passes the anchor
     * and a copy made by ShareInfo.copyShareInfo.
     */
    @Override
    public void onShareQRCode() {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), "ewm", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        if (context != null && context instanceof Activity) {
            QRCodePopup popup = new QRCodePopup((Activity) context, anchorBean);
            popup.setShareInfo(ShareInfo.copyShareInfo(shareInfo));
            popup.show();
            dismiss();
        }
    }

    /**
     * The copy is skipped after onDestroy, but the menu still closes.
     */
    @Override
    public void onCopyLink() {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), "fuzhilianjie", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        if (context != null) {
            shareOperation.doCopy(context);
        }
        dismiss();
    }

    @Override
    public void onActionShare() {
        if (actionCallBack != null) {
            actionCallBack.onAction();
        }
        dismiss();
    }

    @Override
    public void onMomentsShare() {

    }

    /**
     * Closes the menu first, then opens the rule page in an in-app web view, passing the author
     * and related id from shareInfo.
     */
    private class JumpH5ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();

            if (shareInfo == null) {
                return;
            }

            JumpUtils.H5Inner.open(RULE_URL)
                    .setAuthorId(shareInfo.author)
                    .setLiveId(shareInfo.releateId)
                    .setScreenOrientation(1)
                    .launch();
        }
    }

    public void handleFlag(boolean reserved) {
    }

    /**
     * Shares straight to one platform without building a menu, using its own ShareOperation and
     * ShareInfo. Unknown or null platform names fall back to WEIBO. Empty page, title and
     * description get the same fallbacks setH5Share uses. Capture and persistence are both passed
     * as false.
     */
    public static void shareDirect(Context context, String liveId, String url, String title, String describe,
                                   String iconUrl, String platform, String page,
                                   String shareUsername, String sharePath, int shareType) {
        ShareChannel channel = ShareChannel.WEIBO;
        if ("qq".equalsIgnoreCase(platform)) {
            channel = ShareChannel.QQ;
        } else if ("qzone".equalsIgnoreCase(platform)) {
            channel = ShareChannel.QZONE;
        } else if ("wechat".equalsIgnoreCase(platform)) {
            channel = ShareChannel.WEIXIN;
        } else if ("moment".equalsIgnoreCase(platform)) {
            channel = ShareChannel.WEIXIN_CIRCLE;
        } else if ("sina".equalsIgnoreCase(platform)) {
            channel = ShareChannel.WEIBO;
        }
        ShareOperation operation = new ShareOperation();
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.releateId = liveId;
        shareInfo.url = url;
        shareInfo.title = title;
        shareInfo.desc = describe;
        shareInfo.imageUrl = iconUrl;
        shareInfo.from = 6;
        shareInfo.channel = channel;
        shareInfo.page = page;
        shareInfo.wxUname = shareUsername;
        shareInfo.wxPath = sharePath;
        shareInfo.wxType = shareType;
        if (TextUtils.isEmpty(page)) {
            shareInfo.page = "h5";
        }
        if (TextUtils.isEmpty(title)) {
            shareInfo.title = shareTitle;
        }
        if (TextUtils.isEmpty(describe)) {
            shareInfo.desc = shareDesc;
        }
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(iconUrl)) {
            shareInfo.onlyImage = true;
        }
        operation.setShareInfo(shareInfo);
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        operation.doSocialShare(context, false, false);
    }

    /**
     * Also clears the red-packet and year-bag flags, so call it before setRedPacketShare or
     * setYearBagShare if both are wanted.
     */
    public void setMomentsFirst(boolean isMomentsFirst) {
        momentsFirst = isMomentsFirst;
        isRedPacket = false;
        isYearBag = false;
    }

    /**
     * Updates the caches too, so shareToChannel writes these values back. world_ts is turned off,
     * capture is disabled and a fixed image is used.
     */
    public void setRedPacketShare(String title, String describe) {
        isRedPacket = true;
        captureEnabled = false;
        shareInfo.title = title;
        shareInfo.world_ts = false;
        cachedTitle = title;
        shareInfo.desc = describe;
        cachedDesc = describe;
        shareInfo.imageUrl = "http://static.promo.example/app/gift/qianghongbao400.png";
    }

    /**
     * Like the red-packet setup, but it turns world_ts on and sets the page name. Its userid and
     * ts_id arguments are not read.
     */
    public void setYearBagShare(String title, String describe, String userid, String ts_id) {
        isYearBag = true;
        captureEnabled = false;
        shareInfo.title = title;
        shareInfo.world_ts = true;
        shareInfo.page = "yearbag_share";
        cachedTitle = title;
        shareInfo.desc = describe;
        cachedDesc = describe;
        shareInfo.imageUrl = "http://static.promo.example/app/gift/qianghongbao400.png";
    }

    /**
     * The layout is chosen in initDialog, so a visible menu is dismissed and shown again. That
     * fires onShareDismiss, then onShareShow, and builds a fresh dialog in the new layout.
     */
    public void setListLayoutAndRefresh(boolean use) {
        useListLayout = use;
        if (isShowing()) {
            dismiss();
            showPopup();
        }
    }

}
