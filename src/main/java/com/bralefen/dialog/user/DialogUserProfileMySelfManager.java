/*
 * Shows a bottom-anchored dialog with the signed-in user's own mini profile card and fills it from
 * three server calls. show() closes any open dialog and inflates a fresh header through
 * initHeader, using the portrait or landscape layout. It then sizes the window, writes placeholder
 * values and calls requestData, which starts the self-info, mini-profile and gift-rank requests.
 * Results are kept in meProfile, miniProfile and anchorBean, so a later show with forceRefresh
 * false rebinds from these fields instead of requesting again. Each callback does nothing once the
 * activity is finishing, and mini-profile callbacks also ignore results when the signed-in user id
 * changed after the request was sent.
 */
package com.bralefen.dialog.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.EncryptBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.SexAgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息弹出层管理类
 */
public class DialogUserProfileMySelfManager implements View.OnClickListener {
    /**
     * Replaced on every show; it stays null until the first show, which is why isDialogShowing and
     * dismiss test it.
     */
    private Dialog dialog = null;
    private Activity activity = null;
    /**
     * Self-info from the last successful response; it outlives dismiss and is reused when show is
     * called without forceRefresh.
     */
    private AuchorMeBean meProfile = null;
    private String roomId = "";
    private boolean fromLive = false;

    /**
     * Read only by the user-state click handler; while it is null or empty, that click does
     * nothing.
     */
    public String playTid;

    public void setPlayTid(String playTid) {
        this.playTid = playTid;
    }

    /**
     * Holds the gift totals; assigned only from a non-null response.
     */
    private MiniProfileBean miniProfile = null;

    private View headerView;
    private ImageView headBgImage;

    private GoldBorderRoundedView userHeadView;
    private View userStateView;

    private TextView usernameText;
    private TextView signatureText;

    private SimpleDraweeView backTopBgView;
    private LinearLayout topHeaderLayout;
    private View topBlankView;

    private TextView focusNumText;

    /**
     * Top entry of the gift ranking; its is_hide flag decides whether the guard layout stays
     * clickable.
     */
    private RankGiftItemBean rankGiftItem;

    private View guardLayout;
    private RoundedImageView guardHeadImage;

    private TextView fansNumText;

    private View locationLayout;
    private TextView locationText;
    private TextView userIdText;
    private ImageView iconImage;

    private SexAgeView sexAgeView;

    private SimpleDraweeView backCutImage;

    private TextView giftSendText;
    private TextView giftReceiveText;

    /**
     * User from the top ranking entry; shown as the guard avatar and opened when the guard layout
     * is tapped.
     */
    private AuchorBean anchorBean;


    /**
     * With fromLive true, taps on the avatar, id or name do not open the personal page.
     */
    public DialogUserProfileMySelfManager(Activity activity, boolean fromLive) {
        this.activity = activity;
        this.fromLive = fromLive;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Inflates a new view tree on each call, so every view field points at the views of the latest
     * dialog; the layout follows the orientation at call time.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(activity).inflate(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.dialog_header_myself_profile : R.layout.dialog_header_myself_profile_land, null);
        headBgImage = (ImageView) headerView.findViewById(R.id.user_head_bg_iv);
        userHeadView = (GoldBorderRoundedView) headerView.findViewById(R.id.user_head_iv);

        backTopBgView = (SimpleDraweeView) headerView.findViewById(R.id.back_top_live_bg);
        usernameText = (TextView) headerView.findViewById(R.id.username_tv);
        signatureText = (TextView) headerView.findViewById(R.id.signature_tv);

        locationText = (TextView) headerView.findViewById(R.id.host_location_tv);
        focusNumText = (TextView) headerView.findViewById(R.id.tv_focus_num);
        fansNumText = (TextView) headerView.findViewById(R.id.fans_num_tv);
        topBlankView = headerView.findViewById(R.id.top_blank);
        topHeaderLayout = (LinearLayout) headerView.findViewById(R.id.top_header_ll);
        backCutImage = (SimpleDraweeView) headerView.findViewById(R.id.back_cut_image);
        // Kept hidden until show() finds a non-empty display uid.
        backCutImage.setVisibility(View.GONE);
        topHeaderLayout.setBackgroundResource(R.drawable.mini_card_white_round_bg);
        locationLayout = headerView.findViewById(R.id.layout_location);

        guardLayout = headerView.findViewById(R.id.layout_guard);
        // Hidden until bindGuard receives a ranking user.
        guardLayout.setVisibility(View.GONE);
        guardHeadImage = (RoundedImageView) headerView.findViewById(R.id.img_header_guard);

        userIdText = (TextView) headerView.findViewById(R.id.tv_user_id);
        iconImage = (ImageView) headerView.findViewById(R.id.tv_image_icon);
        sexAgeView = (SexAgeView) headerView.findViewById(R.id.img_sex);

        giftSendText = (TextView) headerView.findViewById(R.id.tv_gift_send);
        giftReceiveText = (TextView) headerView.findViewById(R.id.tv_gift_receive);

        userStateView = headerView.findViewById(R.id.user_state);

        // Taps that reach the root layout close the dialog; children with their own listeners
        // handle their taps instead.
        headerView.findViewById(R.id.root_layout).setOnClickListener(this);

        userHeadView.setOnClickListener(this);
        guardLayout.setOnClickListener(this);
        userIdText.setOnClickListener(this);
        usernameText.setOnClickListener(this);

        headBgImage.setVisibility(View.VISIBLE);

        userStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler needs both a loaded profile and a playTid; otherwise the tap is
                // ignored.
                if (meProfile != null && !TextUtils.isEmpty(playTid)) {
                    Intent intent = new Intent(activity, ActivityJumpCenter.class);
                    intent.putExtra("playtid", playTid);
                    activity.startActivity(intent);
                }
            }
        });

        // First pass of the header layout, with no avatar frame; bindProfile applies it again
        // through refreshHeader once the profile arrives.
        if (Utils.isPortrait(activity)) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
                dismiss();
                break;

            case R.id.user_head_iv:
            case R.id.tv_user_id:
            case R.id.username_tv:
                // When the card is opened from a live room, these taps do nothing.
                if (!fromLive) {
                    jumpPersonal(UserUtils.getUserId());
                }
                break;
            // Opens the guard user's page; jumpPersonal itself returns without action if the
            // activity is finishing.
            case R.id.layout_guard: {
                if (anchorBean != null) {
                    jumpPersonal(anchorBean.uid);
                }
            }
            default:
                break;
        }
    }


    /**
     * Builds both titles by prefixing: topic "music" gives bannerTitle "tag_music" and toastText
     * "banner_tag_music". An empty name does nothing.
     */
    private void jumpTopic(String topicName) {
        if (TextUtils.isEmpty(topicName)) {
            return;
        }
        String bannerTitle = "tag_" + topicName;
        String toastText = "banner_" + bannerTitle;
        ActivityJumpUtils.jumpTopicListCategoryActivity(activity, topicName, bannerTitle, toastText, false, false);
    }

    /**
     * Set by show before requestData runs, because the cached path calls bindProfile immediately
     * and reads this flag there.
     */
    boolean userStateVisible = false;

    public void show(boolean forceRefresh, boolean userStateVisible) {
        // The old dialog must close before initHeader replaces the view fields it was built from.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        initHeader();

        this.userStateVisible = userStateVisible;

        dialog = new Dialog(activity, R.style.UserMiniDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(headerView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.getScreenWidth();
        // Portrait fills the screen width; landscape uses a fixed 321dp width. Both sit at the
        // bottom and wrap their height.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = KMusicManager.dipToPx(321);
            params.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(params);

        dialog.show();

        // Placeholder values shown until responses arrive; the location keeps its loading text
        // until bindProfile overwrites it.
        setLevelBadge(-1, false);
        setSignature("");
        setLocation(StringUtils.getString(R.string.dialog_location_getting));
        setFocusNum(0);
        setFansNum(0);
        setGiftCount(null);
        sexAgeView.setVisibility(View.GONE);

        // Without a display uid, the plain user id is shown with its label on the white card
        // background. With one, the display uid is shown with the icon and cut image on a
        // transparent background.
        if (TextUtils.isEmpty(UserUtils.getDisplayUid())) {
            userIdText.setText(StringUtils.getString(R.string.dialog_bralefen_number) + UserUtils.getUserId());
            userIdText.setTextColor(Color.parseColor("#b0b0b0"));
            backCutImage.setVisibility(View.GONE);
            topHeaderLayout.setBackgroundResource(R.drawable.mini_card_white_round_bg);
            iconImage.setVisibility(View.GONE);
        } else {
            iconImage.setVisibility(View.VISIBLE);
            userIdText.setText(UserUtils.getDisplayUid());
            backCutImage.setVisibility(View.VISIBLE);
            topHeaderLayout.setBackgroundResource(R.drawable.transparentdrawable);
            userIdText.setTextColor(Color.parseColor("#ff4f6c"));
        }

        requestData(forceRefresh);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    private void jumpPersonal(String uid) {
        if (isActivityGone()) {
            return;
        }
        PersonalActivity.start(activity, uid, "", 0);
    }

    /***
     * http 请求数据
     */
    private void requestData(boolean forceRefresh) {

        ModelRequestListener meRequestListener = new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onAsyncResponse(AuchorMeBean response) {

            }

            @Override
            public void onResponse(AuchorMeBean response) {
                if (isActivityGone()) {
                    return;
                }
                meProfile = response;
                // A null response leaves meProfile null, so the next show requests again even
                // without forceRefresh.
                if (meProfile == null) {
                    return;
                }
                bindProfile();
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, AuchorMeBean response) {
            }
        };

        // On the cached path, bindProfile runs synchronously before the other requests start.
        if (forceRefresh || meProfile == null) {
            UserHttpManager.getInstance().getSelfInfo(meRequestListener);
        } else {
            bindProfile();
        }

        // Captured so callbacks can tell whether the account changed while the request was
        // pending.
        final String cacheUid = UserUtils.getUserId();

        ModelRequestListener miniRequestListener = new ModelRequestListener<MiniProfileBean>() {
            @Override
            public void onAsyncResponse(MiniProfileBean response) {

            }

            @Override
            public void onResponse(MiniProfileBean response) {
                if (isActivityGone()) {
                    return;
                }

                if (!TextUtils.equals(cacheUid, UserUtils.getUserId())) {
                    return;
                }

                if (response != null) {
                    miniProfile = response;
                    LivingLog.e("xyz", miniProfile.toString());
                    refreshRankCount();
                } else {
                    // A null body is routed through onFailure so that it passes the same activity
                    // and account checks and the same logging.
                    onFailure(null, -1, "", null);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, MiniProfileBean response) {
                if (isActivityGone()) {
                    return;
                }

                if (!TextUtils.equals(cacheUid, UserUtils.getUserId())) {
                    return;
                }

                if (!TextUtils.isEmpty(message))
                    LivingLog.e("xyz", message);
            }
        };

        if (forceRefresh || miniProfile == null) {
            ModelRequest request = new ModelRequest(1, HttpConstant.AreaController.userInfoUrl, miniRequestListener);
            // Both userid and uid carry the current user's id, since the card always shows the
            // signed-in user.
            request.addParam("userid", UserUtils.getUserId());
            request.addParam("uid", cacheUid);
            request.addParam("rid", roomId);
            HttpClient.execute(request);
        } else {
            refreshRankCount();
        }
        // Called on every show; requestRank itself decides whether to reuse the cached guard.
        requestRank(forceRefresh);
    }

    private void refreshRankCount() {
        // When totals are missing, the zeros written by show stay in place.
        if (miniProfile == null || miniProfile.disRewardTotal == null)
            return;
        // This writes the sent and received gift totals to the gift count views.
        setGiftCount(miniProfile.disRewardTotal);
    }

    private void refreshHeader() {
        if (Utils.isPortrait(activity)) {
            applyPortraitLayout();
        } else {
            // In landscape, the profile's border_style is passed only when there is no display
            // uid. This reads meProfile, so it relies on bindProfile's null check before it is
            // called.
            applyLandscapeLayout(TextUtils.isEmpty(UserUtils.getDisplayUid()) ? meProfile.border_style : "");
        }
    }

    /**
     * The negative top margins pull the avatar 50dp and its frame 37dp above their anchor so they
     * overlap the card's top edge.
     */
    private void applyPortraitLayout() {
        backTopBgView.setVisibility(View.GONE);
        topBlankView.setVisibility(View.VISIBLE);

        FrescoImageLoader.getInstance().loadImage(backTopBgView, "");

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userHeadView.getLayoutParams();
        layoutParams.topMargin = 0 - ImChatUitl.dpToPx(50);
        userHeadView.setLayoutParams(layoutParams);

        // 设置头像框的位置和高度
        RelativeLayout.LayoutParams imgHeaderLayoutParams = (RelativeLayout.LayoutParams) headBgImage.getLayoutParams();
        imgHeaderLayoutParams.topMargin = 0 - ImChatUitl.dpToPx(37);
        headBgImage.setLayoutParams(imgHeaderLayoutParams);
    }

    /**
     * Landscape shows the top background, hides the blank spacer, and places the avatar, guard and
     * frame at fixed offsets below the top.
     */
    private void applyLandscapeLayout(String avatarFrame) {
        backTopBgView.setVisibility(View.VISIBLE);
        topBlankView.setVisibility(View.GONE);

        // 设置头像的位置和高度
        RelativeLayout.LayoutParams userHeadLayoutParams = (RelativeLayout.LayoutParams) userHeadView.getLayoutParams();
        userHeadLayoutParams.topMargin = ImChatUitl.dpToPx(6);
        userHeadView.setLayoutParams(userHeadLayoutParams);

        // 设置守护的位置和高度
        RelativeLayout.LayoutParams guardLayoutParams = (RelativeLayout.LayoutParams) guardLayout.getLayoutParams();
        guardLayoutParams.topMargin = ImChatUitl.dpToPx(64);
        guardLayout.setLayoutParams(guardLayoutParams);

        // 设置头像框的位置和高度
        RelativeLayout.LayoutParams imgHeaderLayoutParams = (RelativeLayout.LayoutParams) headBgImage.getLayoutParams();
        imgHeaderLayoutParams.topMargin = ImChatUitl.dpToPx(19);
        headBgImage.setLayoutParams(imgHeaderLayoutParams);
    }

    private void setSignatureGradient(boolean enableGradient) {
        if (enableGradient) {
            // A horizontal gradient spanning the signature's current width, clamped to the end
            // colors beyond it.
            LinearGradient linear = new LinearGradient(0.0f, 0.0f, signatureText.getWidth(), 0.0f, Color.parseColor("#FFCD25"), Color.parseColor("#FF538D"), Shader.TileMode.CLAMP);
            signatureText.getPaint().setShader(linear);
        } else {
            // The shader must be cleared because a shader on the paint overrides the plain text
            // color set next.
            signatureText.getPaint().setShader(null);
            signatureText.setTextColor(Color.parseColor("#4a4a4a"));
        }
    }

    /**
     * Reached from the self-info response or directly from the cache; fills every header field
     * from meProfile.
     */
    private void bindProfile() {
        if (meProfile == null)
            return;

        sexAgeView.setTextSize(10);
        sexAgeView.setData(meProfile.gender, 0);

        refreshHeader();

        // INVISIBLE keeps the view's space, so the layout does not shift when it is hidden.
        if (userStateVisible) {
            userStateView.setVisibility(View.VISIBLE);
        } else {
            userStateView.setVisibility(View.INVISIBLE);
        }

        userHeadView.loadData(meProfile, null, 0, 0);

        usernameText.setText(meProfile.getVerifiedName());
        setSignature(meProfile.getVerifiedDes());
        setFocusNum(meProfile.followings);
        setFansNum(meProfile.followers);

        setLocation(meProfile.location);
        setLevelBadge(meProfile.level, meProfile.isOfficial());

        setSignatureGradient(meProfile.signature_style);

        List<String> list = new ArrayList<>();

        // A null tags object or makings list yields an empty list instead of null.
        if (meProfile.tags != null && meProfile.tags.makings != null) {
            list.addAll(meProfile.tags.makings);
        }
        setTags(list);
    }

    private void setTags(List<String> tags) {
    }

    public void setGiftCount(MiniGiftBean gift) {
        // Null shows zero for both counts, matching the reset done in show.
        if (gift == null) {
            giftSendText.setText("0");
            giftReceiveText.setText("0");
        } else {
            giftSendText.setText(NumberUtils.formatCount(gift.totalsend));
            giftReceiveText.setText(NumberUtils.formatCount(gift.totalreceive));
        }
    }

    private void requestRank(boolean forceRefresh) {
        JsonRequestListener giftListener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

                if (isActivityGone()) {
                    return;
                }

                // The response is decoded by EncryptBean into RankGiftDataBean, and only the first
                // ranking entry is used.
                RankGiftDataBean data = new EncryptBean<RankGiftDataBean>().parseResponse(response, RankGiftDataBean.class);
                if (data != null) {
                    ArrayList<RankGiftItemBean> list = data.rank;
                    if (list != null && list.size() > 0) {
                        RankGiftItemBean bean = list.get(0);
                        rankGiftItem = bean;
                        if (bean != null && bean.user != null) {
                            bindGuard(bean.user);
                            return;
                        }
                    }
                }

                // Reached when there is no data, the list is empty, or the top entry has no user.
                guardLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, JSONObject response) {

                if (isActivityGone()) {
                    return;
                }

                guardLayout.setVisibility(View.GONE);
            }
        };

        // The cached guard is reused unless forceRefresh is set. A previous response with no guard
        // leaves anchorBean null, so the request is sent again.
        if (!forceRefresh && anchorBean != null) {
            bindGuard(anchorBean);
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("f", "android_new");

        // The f parameter is added to the ranking URL through buildUrl.
        String url = HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, headers);
        SecurityPostJsonRequest secRequest = new SecurityPostJsonRequest(url, giftListener);
        secRequest.addPostParameter("offset", 0);
        // A user id that cannot be parsed is sent as 0.
        secRequest.addPostParameter("feed_uid", NumberUtils.parseInt(UserUtils.getUserId(), 0));
        secRequest.addPostParameter("uid", NumberUtils.parseInt(UserUtils.getUserId(), 0));
        HttpClient.execute(secRequest);
    }

    private void bindGuard(AuchorBean auchor) {
        anchorBean = auchor;
        if (anchorBean == null) {
            guardLayout.setVisibility(View.GONE);
        } else {
            guardLayout.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(guardHeadImage, anchorBean.avatar);

            if (rankGiftItem != null) {
                // An is_hide value of 1 disables the guard tap. With no rankGiftItem, the enabled
                // state is left unchanged.
                guardLayout.setEnabled(rankGiftItem.is_hide == 1 ? false : true);
            }
        }
    }

    private void setSignature(String signature) {
        if (TextUtils.isEmpty(signature)) {
            // An empty or null signature falls back to the default signature from
            // PreferenceManager.
            signatureText.setText(PreferenceManager.getDefaultSignature());
        } else {
            signatureText.setText(signature);
        }
    }

    private void setLocation(String location) {
        // An empty or null location shows the unknown_planet string.
        locationText.setText(TextUtils.isEmpty(location) ? StringUtils.getString(R.string.unknown_planet) : location);
    }

    private void setFocusNum(int focusNum) {
        // The count is widened to long for formatCount, with the same formatting as the fans
        // count.
        focusNumText.setText(NumberUtils.formatCount((long) focusNum));
    }

    private void setFansNum(int fansNum) {
        fansNumText.setText(NumberUtils.formatCount((long) fansNum));
    }

    private void setLevelBadge(int level, boolean official) {
    }
}
