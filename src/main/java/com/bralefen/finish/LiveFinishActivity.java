/*
 * Shows the screen that follows a finished live broadcast and builds a share image from it. The
 * screen covers the author, watch, praise and duration figures, moments or gift highlights, a
 * score with a radar chart, and the replay status. onCreate looks up the views, then
 * readIntentData reads the ReplayFeed extra, binds author and feed data, sets rank or world-gift
 * tips and may schedule an honor dialog. Data then arrives through a chain of callbacks: moments,
 * then gifts, then the achievement from LiveStopManager, then the after-live judgement. View
 * visibility set early in that chain decides the chart and margins set later. The verify notice
 * and guide URL fetched along the way are acted on only in finish(), which opens them before the
 * screen closes.
 */
package com.bralefen.finish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AfterLiveJugementBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.dialog.VerifyChannelActivity;
import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.finish.manager.LiveStopManager;
import com.bralefen.gift.GiftInfo;
import com.bralefen.gift.ReceiveGiftManager;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.live.utils.LiveUtils;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.WraningActivity;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.LightTextView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.radar.RadarView;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 直播结束界面
 */
public class LiveFinishActivity extends BaseActivity
        implements
        View.OnClickListener, WeakHandler.IHandler {

    public static final String TAG = "LiveFinishActivity";

    // 状态
    private static final int STATE_NORMAL = 0;  // 正常
    /**
     * Replay state codes come from LiveAchievementBean.state and select the branch in
     * updateReplayState; a value outside 0 to 2 matches no case and leaves the replay views as
     * they are.
     */
    private static final int STATE_REPLAY_DELETED = 1;  // 回放被删除
    private static final int STATE_LACK_SHARE = 2;  // 缺少分享

    // 精彩时刻来源
    public static final int SOURCE_WONDERFUL_HOUR = 1;  // 精彩时刻
    public static final int SOURCE_NONE = 2;  // 无
    public static final int SOURCE_MOMENT = 3;  // 小视频

    /**
     * Set by showMoments to one of the SOURCE_ values; showShareDialog treats
     * SOURCE_WONDERFUL_HOUR apart and captures centerLayout for it instead of centerBottomLayout.
     */
    public int currentSource;

    // 背景
    private SimpleDraweeView backgroundView;
    // 分享图
    private RelativeLayout shareBgLayout;
    private RadarView radarView;

    /**
     * Clicking it flips chartVisible. showScore hides it when neither the moment view nor the gift
     * view is shown, and the share image builders count the chart as captured only while this
     * toggle is visible.
     */
    private View chartToggle;
    private TextView openChartText;
    private ImageView openChartImage;
    private TextView liveScoreText;

    private TextView beatDescText;
    private TextView centerTitleText;
    private TextView benchangTitleText;
    private ViewGroup shareBtnContainer;
    private ImageView qrcodeView;
    private LinearLayout jibaiLayout;
    /**
     * Comes from the livelabel extra and is sent as cate_name in requestVerifyNotice; it is null
     * when the extra is absent.
     */
    private String liveLabel;
    // 作者区
    private RoundedImageView authorAvatar;
    private TextView usernameText;
    private TextView titleText;
    private TextView durationText;
    private TextView praiseText;
    private TextView watchText;
    private View likeLayout;
    // 回放
    private Button deleteReplayButton;
    private ViewGroup replayTipContainer;
    private TextView replayTipText;
    private ViewGroup achievementContainer;

    /**
     * The live id taken from replayFeed.relateid. It keys the local wonderful-file lookup, the
     * privacy request, the replay delete, the judgement request and the share click event. It
     * stays empty until readIntentData sets it.
     */
    private String relateId = "";
    private View shareLayout;
    private View centerLayout;
    private View centerBottomLayout;
    private View centerBottomJiluLayout;
    private RelativeLayout shareScreenTip;

    // 主播
    private AuchorBean author;
    // 直播信息
    private ReplayFeed replayFeed;
    private TextView huajiaodouText;
    private TextView huajiaodouTipText;

    /**
     * Reset to false in initViews and again when a merged share bitmap comes back null.
     */
    private AtomicBoolean isSharing = new AtomicBoolean();

    private LiveFinishMomentView momentView = null;
    private boolean isSecretLive = false;
    private LiveFinishGiftView giftView = null;

    private LightTextView ticketNumberText = null;
    private View buyTicketLayout = null;
    /**
     * The -1 holds only until readIntentData overwrites it from the intent.
     */
    private int rank = -1;
    private TextView hotTipText = null;

    /**
     * Read once in readIntentData. It is used for both the honor dialog and the hot tip when the
     * rank falls outside 1 to 10.
     */
    private GiftInfo topGiftInfo = null;
    private HonorDialog honorDialog = null;
    private ShareTipsDialog shareTipsDialog = null;

    private LiveFinishShareDialog shareDialog = null;

    /**
     * Set by requestVerifyNotice when the reply carries a notice. finish() opens
     * VerifyChannelActivity with it if its url is non-empty.
     */
    public VerifyChannelActivity.VerifyNotice verifyNotice;

    /**
     * Holds this activity through WeakHandler. It carries the delayed honor dialog and is cleared
     * in onDestroy.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Guards loadBackground so the blurred background is set at most once.
     */
    private boolean isBackgroundLoaded = false;
    /**
     * Cached share image paths. The plain pair serves createShareImage and the pair ending in 2
     * serves createChartShareImage, and each pair is split by whether the radar chart is part of
     * the capture, so the four captures never share a file.
     */
    private String mShareImageName = "";
    private String chartImageName = "";
    private String mShareImageName2 = "";
    private String chartImageName2 = "";
    /**
     * Comes from the warning extra. When true, onCreate opens WraningActivity with the reason
     * instead of requesting the verify notice.
     */
    private boolean hasWarning = false;
    private String warningReason = "";

    // 直播后引导页地址
    private String guideUrl = null;

    private boolean replayAllowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notifies LiveFinishManager observers as the screen opens; onDestroy resets the same
        // manager.
        LiveFinishManager.getInstance().notifyObservers();

        setContentView(R.layout.activity_live_finish);
        // initViews must run before readIntentData, because readIntentData binds data into the
        // views that initViews looks up.
        initViews();
        readIntentData();

        // hasWarning is known only after readIntentData. A warning skips the verify notice
        // request, so finish() will then find verifyNotice null.
        if (hasWarning) {
            Intent intent = new Intent(LiveFinishActivity.this, WraningActivity.class);
            intent.putExtra("errmsg", warningReason);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else {
            requestVerifyNotice();
        }
    }

    /**
     * Asks for a verify notice for the live's category and only stores it; nothing is shown until
     * finish(). Failures and null replies leave verifyNotice unchanged.
     */
    private void requestVerifyNotice() {
        ModelRequestListener verifyRequestListener = new ModelRequestListener<VerifyChannelActivity.VerifyInfo>() {
            @Override
            public void onAsyncResponse(VerifyChannelActivity.VerifyInfo verifyInfo) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VerifyChannelActivity.VerifyInfo verifyInfo) {

            }

            @Override
            public void onResponse(VerifyChannelActivity.VerifyInfo verifyInfo) {
                if (verifyInfo != null) {
                    if (verifyInfo.veriti_notice != null) {
                        verifyNotice = verifyInfo.veriti_notice;
                    }
                }
            }

        };
        ModelRequest modelRequest = new ModelRequest(HttpConstant.FEED.VERIFY_NOTICE,
                verifyRequestListener);
        modelRequest.addGetParameter("cate_name", liveLabel);
        HttpClient.addRequest(modelRequest);
    }

    /**
     * Looks up every view and sets its starting visibility. The chart starts closed, and the
     * replay tip and achievement area start hidden until data arrives.
     */
    private void initViews() {
        isSharing.set(false);
        centerTitleText = (TextView) findViewById(R.id.finish_center_texttitle);
        benchangTitleText = (TextView) findViewById(R.id.finish_benchang_texttitle);
        shareLayout = findViewById(R.id.finish_share_auchor_layout);
        centerLayout = findViewById(R.id.finish_center_layout);
        centerBottomLayout = findViewById(R.id.finish_center_bottom_layout);
        centerBottomJiluLayout = findViewById(R.id.finish_center_bottom_jilu_layout);
        jibaiLayout = (LinearLayout) findViewById(R.id.live_finish_jibai_layout);
        backgroundView = (SimpleDraweeView) findViewById(R.id.finish_bg);
        shareBgLayout = (RelativeLayout) findViewById(R.id.layout_share_bg);

        authorAvatar = (RoundedImageView) findViewById(R.id.finish_img_user_author_new);
        usernameText = (TextView) findViewById(R.id.finish_text_username);
        durationText = (TextView) findViewById(R.id.finish_text_duration);
        praiseText = (TextView) findViewById(R.id.finish_text_praise);
        ImageView closeView = (ImageView) findViewById(R.id.finish_close);
        titleText = (TextView) findViewById(R.id.finish_text_title);
        huajiaodouText = (TextView) findViewById(R.id.finish_text_huajiaodou);
        shareScreenTip = (RelativeLayout) findViewById(R.id.finish_share_screen_tip);
        huajiaodouTipText = (TextView) findViewById(R.id.finish_text_huajiaodou_tip);
        momentView = (LiveFinishMomentView) findViewById(R.id.live_finish_moment_view);
        watchText = (TextView) findViewById(R.id.tv_finish_watch_bottom);
        giftView = (LiveFinishGiftView) findViewById(R.id.live_finish_gift_view1);
        // hasGift is fixed here from the gift view's own state. updateGiftView later changes the
        // gift view's visibility but not this flag, and adjustLayoutByState reads the flag.
        hasGift = giftView.hasGifts();

        ticketNumberText = (LightTextView) findViewById(R.id.tv_buy_ticket_number);
        buyTicketLayout = findViewById(R.id.layout_buy_ticket_layout);
        beatDescText = (TextView) findViewById(R.id.tv_beat_desc);
        // Hidden until showKillRate fills it.
        beatDescText.setVisibility(View.GONE);
        hotTipText = (TextView) findViewById(R.id.tv_hot_tip);
        shareBtnContainer = (ViewGroup) findViewById(R.id.share_btn_container);
        TextView shareOneView = (TextView) findViewById(R.id.tv_live_finish_share_one);
        likeLayout = findViewById(R.id.layout_finish_like_normal);

        authorAvatar.setOnClickListener(this);
        closeView.setOnClickListener(this);
        shareOneView.setOnClickListener(this);
        // Hidden until showMoments finds server moments or local wonderful files.
        momentView.setVisibility(View.GONE);
        qrcodeView = (ImageView) findViewById(R.id.finish_share_qrcode_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareScreenTip.getLayoutParams();
        // The tip's height is a fixed fraction of the screen width. On a 1080 px wide screen it is
        // (int)(1080 × 0.29333332) = 316 px.
        params.height = (int) (getResources().getDisplayMetrics().widthPixels * 0.29333332F);
        // A negative top margin equal to its own height moves the tip up by its full height; the
        // share image builders still capture it.
        params.topMargin = -params.height;
        shareScreenTip.setLayoutParams(params);

        deleteReplayButton = (Button) findViewById(R.id.btn_del_replay);
        deleteReplayButton.setOnClickListener(this);
        replayTipContainer = (ViewGroup) findViewById(R.id.replay_tip_container);
        replayTipContainer.setVisibility(View.GONE);
        replayTipText = (TextView) findViewById(R.id.txt_replay_tip);
        achievementContainer = (ViewGroup) findViewById(R.id.achievement_container);
        achievementContainer.setVisibility(View.GONE);
        radarView = (RadarView) findViewById(R.id.radar_chart);

        chartToggle = findViewById(R.id.chart_toggle);
        chartToggle.setOnClickListener(this);
        openChartText = (TextView) findViewById(R.id.txt_open_chart);
        openChartImage = (ImageView) findViewById(R.id.img_open_chart);
        liveScoreText = (TextView) findViewById(R.id.txt_live_score);

        // Puts the toggle text, icon and radar into the closed state so they agree with
        // chartVisible from the start.
        setChartVisible(false);
    }

    /**
     * Mirrors whether the radar is shown; setChartVisible writes it and the toggle click reads it.
     */
    private boolean chartVisible = false;

    /**
     * Keeps the flag, toggle label, toggle icon and radar visibility in step, so call this rather
     * than changing any of them alone.
     */
    private void setChartVisible(boolean visible) {
        chartVisible = visible;
        openChartText.setText(visible ? R.string.live_finish_close_chart : R.string.live_finish_open_chart);
        openChartImage.setImageResource(visible ? R.drawable.live_finish_closechart : R.drawable.live_finish_openchart);
        radarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the extras, binds the first data and picks at most one honor, with a rank of 1 to 10
     * taking precedence over a world gift. If the info extra is missing, or the feed or its author
     * is null, it finishes the activity and returns before any binding.
     */
    private void readIntentData() {
        LivingLog.e("dev-live", "直播结束加载");
        Intent intent = getIntent();
        if (intent == null
                || !intent.hasExtra("info")) {
            finish();
            return;
        }

        hasWarning = intent.getBooleanExtra("warning", false);
        // May be null when the reason extra is absent; it is passed on to WraningActivity as is.
        warningReason = intent.getStringExtra("reason");

        replayFeed = intent
                .getParcelableExtra("info");
        isSecretLive = intent.getBooleanExtra("isSecretLive", false);
        // Defaults to 0 when absent. The honor dialog and showTopTips take ranks 1 to 10 only.
        rank = intent.getIntExtra("rank", 0);
        liveLabel = intent.getStringExtra("livelabel");

        if (replayFeed == null || replayFeed.author == null) {
            finish();
            return;
        }


        relateId = replayFeed.relateid;
        // The moment view gets the live id before bindFeedInfo starts the moments request.
        momentView.setLiveid(relateId);
        // Read before showTopTips, which uses it for the gift tip when the rank does not qualify.
        topGiftInfo = ReceiveGiftManager.getInstance().getTopWorldGift();

        author = replayFeed.author;
        bindAuthor(author);
        bindFeedInfo(replayFeed);

        // showTopTips also runs addStateTips, which sets mIsBeyond5 before the asynchronous
        // achievement reply reaches updateReplayState.
        showTopTips(replayFeed);

        shareTipsDialog = new ShareTipsDialog(this);
        honorDialog = new HonorDialog(this);
        boolean hasHonor = false;
        // Example: rank 4 shows the top-rank honor even when a world gift exists. Rank 0 with a
        // gift shows the gift honor, and rank 0 without a gift shows none.
        if (rank >= 1 && rank <= 10) {
            honorDialog.showTopRank(rank);
            hasHonor = true;
        } else if (topGiftInfo != null) {
            honorDialog.showWorldGift(topGiftInfo);
            hasHonor = true;
        }
        if (hasHonor) {
            // The dialog was already filled above; scheduleHonorDialog only delays showing it.
            scheduleHonorDialog();
        } else {
            onNoHonorNeeded();
        }
    }

    /**
     * Uses the achievement LiveStopManager already holds when there is one. Otherwise it registers
     * a listener with the manager and sends no request of its own, so the result comes whenever
     * the manager reports. Both paths lead to requestAfterLiveJudgement, except a null reply.
     */
    private void requestAchievement() {
        LiveAchievementBean liveAchievementBean = LiveStopManager.getInstance().getLastAchievement();
        if (liveAchievementBean != null) {
            showAchievement(liveAchievementBean);
            return;
        }
        ModelRequestListener statusListener = new ModelRequestListener<LiveAchievementBean>() {

            @Override
            public void onAsyncResponse(LiveAchievementBean response) {

            }

            @Override
            public void onFailure(HttpError e, int errno, String errmsg, LiveAchievementBean response) {
                // On failure the score area is hidden, but the guide check still runs.
                achievementContainer.setVisibility(View.GONE);

                requestAfterLiveJudgement();
            }

            @Override
            public void onResponse(LiveAchievementBean response) {
                // 设置总分
                showAchievement(response);
                if (response == null) {// 错误
                    return;
                }

                LivingLog.d(TAG, "requestStopLive:onResponse:data:", response.data);

            }
        };
        LiveStopManager.getInstance().setListener(statusListener);
    }

    /**
     * Fills the replay state, score, beat rate, praise count and bean count from the achievement,
     * then asks for the guide judgement. The praise count here replaces the one bindFeedInfo took
     * from the feed.
     */
    private void showAchievement(LiveAchievementBean bean) {
        if (bean == null) {
            return;
        }

        // 更新回放button状态
        updateReplayState(bean.state);

        // 设置值
        showScore(bean);
        // bean.rank is shown as the beaten percentage after an int cast.
        showKillRate((int) bean.rank);
        setPraiseText(NumberUtils.formatCount((long) bean.praises));
        setHuajiaodouText(NumberUtils.formatCount((long) bean.beans));

        requestAfterLiveJudgement();
    }

    /**
     * Writes the score label. When the chart list is non-empty it also loads the radar and decides
     * the chart layout. The achievement area is shown only when the chart list is non-empty.
     */
    private void showScore(LiveAchievementBean bean) {
        if (bean == null) {
            achievementContainer.setVisibility(View.GONE);
            return;
        }

        String score = String.valueOf(bean.score);
        String finish_score = StringUtils.getString(R.string.finish_score, score);
        SpannableString scoreText = new SpannableString(finish_score);
        // The span treats the first score.length() characters as the number and sets everything
        // after them to 14sp; for score 86 it runs from index 2 to the end.
        scoreText.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(this, 14.0F)), score.length(), finish_score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        liveScoreText.setText(scoreText);

        if (!Utils.isEmpty(bean.chart)) {
            radarView.setDataList(RadarView.buildRadarData(bean.chart, radarView.getMaxValue()));
            // Depends on the moment view and gift view visibility, which showMoments and
            // updateGiftView set earlier in the moments callback.
            if (momentView.getVisibility() == View.VISIBLE || giftView.getVisibility() == View.VISIBLE) {
                setChartVisible(false);
            } else {
                setChartVisible(true);
            }

            if (momentView.getVisibility() == View.VISIBLE || giftView.getVisibility() == View.VISIBLE) {
                // 不调整
            } else {
                // With no moment or gift view shown, the chart stays open with no toggle to close
                // it, and the score text is pulled up by a -10dp top margin.
                chartToggle.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) liveScoreText.getLayoutParams();
                layoutParams.topMargin = DisplayUtils.dip2px(-10.0F);
                liveScoreText.setLayoutParams(layoutParams);
            }
        }
        achievementContainer.setVisibility(Utils.isEmpty(bean.chart) ? View.GONE : View.VISIBLE);
    }

    // 打败了百分之×的主播
    private void showKillRate(int killRate) {
        String killSombodyText = StringUtils.getString(R.string.finish_kill_somebody);
        String someRateText = StringUtils.getString(R.string.finish_some_rate, String.valueOf(killRate));
        String someLiverText = StringUtils.getString(R.string.finish_some_aunchor);
        String text = killSombodyText + someRateText + someLiverText;
        SpannableString textSpan = new SpannableString(text);
        textSpan.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(this, 15.0F)), killSombodyText.length(), killSombodyText.length() + someRateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new StyleSpan(Typeface.BOLD), killSombodyText.length(), killSombodyText.length() + someRateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        beatDescText.setText(textSpan);
        beatDescText.setVisibility(View.VISIBLE);
    }

    /**
     * True unless addStateTips finds a short live by a user at level 5 or below. updateReplayState
     * reads it for the deleted case.
     */
    private boolean mIsBeyond5 = true;

    /**
     * Maps the achievement state onto the delete button and the tip. Example: state 1 with
     * mIsBeyond5 true shows the lack-share text, and with it false shows the replay-deleted text.
     * STATE_NORMAL hides the tip row, including a tip addStateTips already showed.
     */
    private void updateReplayState(int state) {
        switch (state) {
            case STATE_NORMAL:
                deleteReplayButton.setVisibility(View.VISIBLE);
                replayTipContainer.setVisibility(View.GONE);
                break;
            case STATE_LACK_SHARE:
                deleteReplayButton.setVisibility(View.GONE);
                showReplayTip(R.string.live_finish_lack_share);
                break;
            case STATE_REPLAY_DELETED:
                deleteReplayButton.setVisibility(View.GONE);
                int reson = R.string.live_finish_lack_share;
                if (!mIsBeyond5) {
                    reson = R.string.live_finish_replay_deleted;
                }
                showReplayTip(reson);
                break;
        }
    }

    /**
     * Shows the tip row and replaces any earlier tip text.
     */
    private void showReplayTip(int resId) {
        replayTipContainer.setVisibility(View.VISIBLE);
        replayTipText.setText(resId);
    }

    /**
     * Shows the honor dialog after 2000 ms. The runnable checks isDestroy and isFinishing because
     * the screen may close during the delay, and onDestroy also drops pending callbacks.
     */
    private void scheduleHonorDialog() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isDestroy || isFinishing()) {
                    return;
                }

                honorDialog.show();
            }
        }, 2000l);
    }

    private void onNoHonorNeeded() {

    }

    /**
     * Picks the hot tip with the same rank-then-gift order as the honor dialog, and an empty
     * result hides the tip. Example: rank 2 uses the top2 string, rank 7 uses the any-rank string
     * with 7 filled in, and rank 0 with a gift uses the gift string with its name.
     */
    private void showTopTips(ReplayFeed replayFeed) {
        String top = "";
        if (rank >= 1 && rank <= 10) {
            if (rank == 1) {
                top = StringUtils.getString(R.string.finish_go_top1_tips);
            } else if (rank == 2) {
                top = StringUtils.getString(R.string.finish_go_top2_tips);
            } else if (rank == 3) {
                top = StringUtils.getString(R.string.finish_go_top3_tips);
            } else {
                top = StringUtils.getString(R.string.finish_go_top_any_tips, rank);
            }
        } else {
            if (topGiftInfo != null) {
                top = StringUtils.getString(R.string.finish_oh_my_god_u_get, topGiftInfo.name);
            }
        }
        hotTipText.setText(top);
        hotTipText.setVisibility(TextUtils.isEmpty(top) ? View.GONE : View.VISIBLE);

        //判断回放是否还能保存
        addStateTips(replayFeed);
    }

    /**
     * 判断回放是否能保存的逻辑
     */
    private void addStateTips(ReplayFeed replayFeed) {

        // Reset first so each call decides afresh.
        mIsBeyond5 = true;
        final int NOT_5 = 5;
        LivingLog.d("直播结束的时间", "feed.duration===" + replayFeed.duration);
        // Both conditions must hold. Duration 240 with level 3 gives false and shows the deleted
        // tip, while duration 301 or level 6 leaves it true; the bound 300 is inclusive.
        if (replayFeed.duration <= 300L && UserUtils.getLevel() <= NOT_5) {
            mIsBeyond5 = false;
        }

        LivingLog.d("直播结束的时间", "mIsBeyond5===" + mIsBeyond5);

        if (!mIsBeyond5) {
            showReplayTip(R.string.live_finish_replay_deleted);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops pending runnables so the honor dialog cannot appear after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        // Both managers are reset as the screen goes away, pairing with notifyObservers in
        // onCreate and the listener set in requestAchievement.
        LiveStopManager.getInstance().reset();
        LiveFinishManager.getInstance().reset();
        super.onDestroy();
    }

    /**
     * Inputs to adjustLayoutByState. hasMoments is set by showMoments and by the moments failure
     * path.
     */
    private boolean hasGift = false;
    private boolean hasMoments = false;


    /**
     * Chooses the moments source in this order: server moments, then local wonderful-hour files
     * for this live, then none. It records the choice in currentSource for the share path. Local
     * files become items with only a cover set, and their count doubles as the video number. The
     * item count then drives the margins.
     */
    private void showMoments(List<MomentItemBean> moments, int smallVideoNum) {
        int size = 0;
        if (moments != null && moments.size() > 0) {
            LivingLog.e("dev-live", "精彩小视频num-----moment size:" + moments.size());
            currentSource = SOURCE_MOMENT;
            momentView.setVisibility(View.VISIBLE);
            momentView.bindMoments(moments, currentSource, smallVideoNum);
            hasMoments = true;
            size = moments.size();
        } else {
            List<String> files = WonderfulHourManager.getInstance().getWonderfulFiles(relateId);
            if (files != null && files.size() != 0) {
                moments = new ArrayList<MomentItemBean>();
                for (int i = 0; i < files.size(); i++) {
                    MomentItemBean momentItemBean = new MomentItemBean();
                    momentItemBean.cover = files.get(i);
                    moments.add(momentItemBean);
                }
                currentSource = SOURCE_WONDERFUL_HOUR;
                momentView.setVisibility(View.VISIBLE);
                momentView.bindMoments(moments, currentSource, moments.size());
                hasMoments = true;
                size = files.size();
            } else {
                /*没有精彩小视频,执行精彩时刻逻辑*/
                LivingLog.e("dev-live", "没有精彩小视频,执行精彩时刻逻辑-------精彩时刻没有图片");
                momentView.setVisibility(View.GONE);
                currentSource = SOURCE_NONE;
                hasMoments = false;
            }
        }

        adjustLayoutByState(size);
    }


    /**
     * Shows the gift view whenever ReceiveGiftManager holds any gift. The like row appears only
     * when there are no gifts and the live is not secret.
     */
    private void updateGiftView() {
        boolean hasGifts = ReceiveGiftManager.getInstance().getGiftList().size() > 0;
        if (hasGifts) {
            giftView.setVisibility(View.VISIBLE);
            likeLayout.setVisibility(View.GONE);
            giftView.bindGifts();
        } else {
            giftView.setVisibility(View.GONE);
            // Matches bindFeedInfo, which already hid the like row for secret lives.
            if (isSecretLive) {
                likeLayout.setVisibility(View.GONE);
            } else {
                likeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Watch and praise counts come from the feed first; showAchievement later replaces the praise
     * figure.
     */
    private void bindFeedInfo(ReplayFeed replayFeed) {
        // 设置观看、点赞
        setWatchText(NumberUtils.formatCount(replayFeed.watches));
        setPraiseText(NumberUtils.formatCount(replayFeed.praises));
        // Starts the chain of moments, then gifts, then achievement, then judgement.
        requestMoments(replayFeed.relateid);
        // Secret lives show the ticket count instead of the like row and fetch the buyer count.
        if (isSecretLive) {
            buyTicketLayout.setVisibility(View.VISIBLE);
            likeLayout.setVisibility(View.GONE);
            requestPrivacyConsumers();
        } else {
            buyTicketLayout.setVisibility(View.GONE);
        }

        // A zero or negative duration is shown as 00:01 instead of a formatted value.
        if ((replayFeed.duration) > 0) {
            setDurationText(TimeUtils.formatDurationWithUnit(replayFeed.duration, ":"));
        } else {
            setDurationText("00:01");
        }
    }

    /**
     * Both outcomes run showMoments, updateGiftView and requestAchievement in that order. The
     * order matters because showScore reads the visibility the first two set. A null success reply
     * stops the chain at that point.
     */
    private void requestMoments(String relateid) {
        LivingLog.e("dev-live", "直播结束加载精彩小视频-----relateId===" + relateid);
        ModelRequestListener requestListener = new ModelRequestListener<MomentBean>() {
            @Override
            public void onAsyncResponse(MomentBean response) {

            }

            @Override
            public void onFailure(HttpError e, int errno, String errmsg, MomentBean response) {
                showMoments(null, 0);
                updateGiftView();
                requestAchievement();
                // These two lines run after requestAchievement, so the margins end up laid out as
                // if there were no moments and a count of 0.
                hasMoments = false;
                adjustLayoutByState(0);
            }

            @Override
            public void onResponse(MomentBean response) {
                if (response == null) {
                    return;
                }

                int smallVideoNum = 0;
                if (response.head != null) {
                    smallVideoNum = response.head.smallvideos;
                }
                showMoments(response.list, smallVideoNum);
                updateGiftView();
                requestAchievement();
            }

        };
        ModelRequest modelRequest = new ModelRequest<MomentBean>(HttpConstant.FEED.MOMENTS, requestListener);

        modelRequest.addGetParameter("relateid", relateid);
        modelRequest.addGetParameter("offset", "");
        HttpClient.addRequest(modelRequest);
    }

    /**
     * 私密直播：请求门票购买人数
     */
    public void requestPrivacyConsumers() {
        // Fetches the feed info for this live with privacy=Y and shows its ticket buyer count. The
        // parser may return either feed subtype. Any other type, or a missing privacy_info, leaves
        // the ticket text untouched, and failures are ignored.
        ModelRequestListener mListener = new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public void onAsyncResponse(BaseFocusFeed response) {
            }

            public void onResponse(BaseFocusFeed baseFeed) {
                if (isDestroy || isFinishing()) {
                    return;
                }
                if (baseFeed != null) {
                    PrivacyInfo privacyInfo = null;
                    if (baseFeed instanceof LiveFeed) {
                        privacyInfo = ((LiveFeed) baseFeed).privacy_info;
                    } else if (baseFeed instanceof ReplayFeed) {
                        privacyInfo = ((ReplayFeed) baseFeed).privacy_info;
                    }
                    if (privacyInfo != null) {
                        setTicketText(NumberUtils.formatCount((long) privacyInfo.consumers));
                    }
                }
            }

            @Override
            public void onFailure(HttpError e, int errno, String errmsg, final BaseFocusFeed response) {
            }
        };
        ModelAdapterRequest modelRequest = new ModelAdapterRequest(0,
                HttpConstant.FEED.feedInfoUrl, mListener);
        modelRequest.setParser(new BaseFocusFeed.FocusFeedParser());
        modelRequest.addGetParameter("relateid", relateId);
        modelRequest.addGetParameter("privacy", "Y");
        HttpClient.addRequest(modelRequest);

    }

    /**
     * Prefers the large avatar for the blurred background and falls back to the normal one; the
     * normal avatar and verify marks go to the round image.
     */
    private void bindAuthor(AuchorBean author) {
        // 头像
        if (TextUtils.isEmpty(author.avatar_l)) {
            loadBackground(author.avatar);
        } else {
            loadBackground(author.avatar_l);
        }
        setAuthorAvatar(author.avatar, author.getVerifiedType(), author.getTuHaoMedal());
        setUsernameText(author.getVerifiedName());
        // The id shown comes from UserUtils.getUserId(), not from the author bean.
        setTitleText(StringUtils.getString(R.string.huajiaoid, UserUtils.getUserId()));
        huajiaodouTipText.setText(PreferenceManager.getHuajiaodouTip());
    }

    /**
     * An empty formatted count shows 0 instead of a blank field, as in setTicketText and
     * setWatchText.
     */
    private void setPraiseText(String praise) {
        if (TextUtils.isEmpty(praise)) {
            praiseText.setText("0");
            return;
        }
        praiseText.setText(praise);
    }

    private void setTicketText(String ticket) {
        if (TextUtils.isEmpty(ticket)) {
            ticketNumberText.setText("0");
            return;
        }
        ticketNumberText.setText(ticket);
    }

    private void setDurationText(String time) {
        durationText.setText(time);
    }

    private void setAuthorAvatar(String url, int type, int headLevel) {
        FrescoImageLoader.getInstance().loadImage(authorAvatar, url);
        authorAvatar.setVerified(type, headLevel);
    }


    private void setHuajiaodouText(String hjd) {
        huajiaodouText.setText(hjd);
    }

    private void setTitleText(String title) {
        titleText.setText(title);
    }

    private void setUsernameText(String name) {
        usernameText.setText(name);
    }

    private void setWatchText(String watch) {
        if (TextUtils.isEmpty(watch)) {
            watchText.setText("0");
            return;
        }
        watchText.setText(watch);
    }


    /**
     * 不支持
     */
    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: close, author profile, replay delete with toast, chart toggle,
        // and share, which logs a click event before opening the dialog.
        int id = v.getId();
        switch (id) {
            case R.id.finish_close:
                finish();
                break;
            case R.id.finish_img_user_author_new:// 作者信息
                // author is set in readIntentData.
                PersonalActivity.start(this, author.uid, "", 0);
                break;
            case R.id.btn_del_replay:
                deleteReplay(relateId, true);
                break;
            case R.id.chart_toggle:
                setChartVisible(!chartVisible);
                break;
            case R.id.tv_live_finish_share_one:
                EventAgentWrapper.onEvent(this, "living_finish_share_click", "liveid", relateId);
                showShareDialog();
                break;
        }

    }

    /**
     * Deletes the replay through LiveUtils. On success the delete button is hidden so it cannot be
     * pressed again, and on failure it stays. showToast controls only the user-facing toasts; the
     * debug toast follows LivingLog.isDebug.
     */
    private void deleteReplay(String id, final boolean showToast) {
       LiveUtils.deleteReplay(id, new ModelRequestListener<BaseBean>() {
           @Override
           public void onAsyncResponse(BaseBean response) {

           }

           public void onResponse(BaseBean response) {
               if (showToast) {
                   ToastUtils.showToast(LiveFinishActivity.this,
                           StringUtils.getString(R.string.comment_delete_success));
               }
               deleteReplayButton.setVisibility(View.GONE);
               LivingLog.e(TAG, "删除回放成功");
               if (LivingLog.isDebug()) {
                   ToastUtils.showToast(LiveFinishActivity.this, "删除回放成功");
               }
           }

           @Override
           public void onFailure(HttpError e, int errno, String errmsg, BaseBean response) {
               LivingLog.e(TAG, "删除回放失败");
               if (showToast) {
                   ToastUtils.showToast(LiveFinishActivity.this,
                           StringUtils.getString(R.string.finish_delete_fail));
               }
           }

       });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every close that goes through finish() first opens the verify page when a notice with a
        // url was received, and then the guide page when a guide url was set; both can start.
        if (verifyNotice != null) {
            if (!TextUtils.isEmpty(verifyNotice.url)) {
                Intent intent = new Intent(LiveFinishActivity.this, VerifyChannelActivity.class);
                intent.putExtra("verifyNotice", verifyNotice);
                startActivity(intent);
            }
        }
        if (!TextUtils.isEmpty(guideUrl)) {
            JumpUtils.H5Inner.create(guideUrl).start(this);
        }
        super.finish();
    }

    /**
     * Loads the url into the background blurred at radius 60, once. Later calls return at once
     * even with a different url.
     */
    private void loadBackground(String url) {
        if (isBackgroundLoaded) {
            return;
        }
        isBackgroundLoaded = true;
        LivingLog.d(TAG, "setLoadingData:bgUrl:", url);
        FrescoImageLoader.getInstance().loadBlurredWithRadius(backgroundView, url, 60);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds or reuses the share image, then reuses one dialog across clicks and gives it the
     * path. The wonderful-hour source captures centerLayout, and every other source captures
     * centerBottomLayout.
     */
    private void showShareDialog() {
        String path = "";
        if (currentSource == SOURCE_WONDERFUL_HOUR) {
            path = createChartShareImage();
        } else {
            path = createShareImage();
        }

        if (shareDialog == null) {
            shareDialog = new LiveFinishShareDialog(this);
        }
        shareDialog.shareImage(path);
        shareDialog.show();
    }

    /**
     * Returns the cached file for the current chart state when it holds at least 10 bytes.
     * Otherwise it picks a new temp path, captures the share, center bottom, tip and background
     * views, merges them and writes a JPEG at quality 100. The path is returned even when capture
     * or saving fails.
     */
    private String createShareImage() {
        // The chart counts as part of the image only when the toggle is visible and the chart is
        // open. When showScore hid the toggle this is false, even though the radar is showing.
        boolean isChart = chartToggle != null && chartToggle.getVisibility() == View.VISIBLE ? chartVisible : false;
        String path;
        if (isChart) {
            if (!TextUtils.isEmpty(chartImageName) && isValidImageFile(chartImageName)) {
                return chartImageName;
            }
            // The new temp path is stored before capturing, so after a failed capture the next
            // call rechecks it with isValidImageFile.
            chartImageName = FileUtils.createTempImagePath(BaseApplication.getContext());
            path = chartImageName;
        } else {
            if (!TextUtils.isEmpty(mShareImageName) && isValidImageFile(mShareImageName)) {
                return mShareImageName;
            }
            mShareImageName = FileUtils.createTempImagePath(BaseApplication.getContext());
            path = mShareImageName;
        }
        try {
            Bitmap shareBitmap = BitmapUtils.getViewBitmap(shareLayout);
            Bitmap centerBitmap = BitmapUtils.getViewBitmap(centerBottomLayout);
            // Falls back to drawing the view afresh when no cached bitmap is returned.
            centerBitmap = centerBitmap != null ? centerBitmap : BitmapUtils.createViewBitmap(centerBottomLayout);
            Bitmap tipBitmap = BitmapUtils.getViewBitmap(shareScreenTip);
            Bitmap backgroundBitmap = BitmapUtils.getViewBitmap(shareBgLayout);
            Bitmap bitmap = BitmapUtils.mergeBitmaps(shareBitmap, centerBitmap, tipBitmap, backgroundBitmap);

            if (bitmap != null) {
                BitmapUtils.saveBitmap(bitmap, new File(path), 100, Bitmap.CompressFormat.JPEG);
            } else {
                isSharing.set(false);
            }

            // Turns the drawing cache off on the captured views once the bitmaps are merged.
            centerBottomLayout.setDrawingCacheEnabled(false);
            shareScreenTip.setDrawingCacheEnabled(false);
            shareBgLayout.setDrawingCacheEnabled(false);
            shareLayout.setDrawingCacheEnabled(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return path;
    }


    // 精彩时刻来源时截取中间区域
    private String createChartShareImage() {
        // Follows the same steps as createShareImage, but uses centerLayout as the middle part and
        // keeps its own pair of cached paths. Exceptions are also logged under dev-draw.
        boolean isChart = chartToggle != null && chartToggle.getVisibility() == View.VISIBLE ? chartVisible : false;
        String path;
        if (isChart) {
            if (!TextUtils.isEmpty(chartImageName2) && isValidImageFile(chartImageName2)) {
                return chartImageName2;
            }
            chartImageName2 = FileUtils.createTempImagePath(BaseApplication.getContext());
            path = chartImageName2;
        } else {
            if (!TextUtils.isEmpty(mShareImageName2) && isValidImageFile(mShareImageName2)) {
                return mShareImageName2;
            }
            mShareImageName2 = FileUtils.createTempImagePath(BaseApplication.getContext());
            path = mShareImageName2;
        }
        try {
            Bitmap shareBitmap = BitmapUtils.getViewBitmap(shareLayout);
            Bitmap centerBitmap = BitmapUtils.getViewBitmap(centerLayout);
            centerBitmap = centerBitmap != null ? centerBitmap : BitmapUtils.createViewBitmap(centerLayout);
            Bitmap tipBitmap = BitmapUtils.getViewBitmap(shareScreenTip);
            Bitmap backgroundBitmap = BitmapUtils.getViewBitmap(shareBgLayout);
            Bitmap bitmap = BitmapUtils.mergeBitmaps(shareBitmap, centerBitmap, tipBitmap, backgroundBitmap);

            if (bitmap != null) {
                BitmapUtils.saveBitmap(bitmap, new File(path), 100, Bitmap.CompressFormat.JPEG);
            } else {
                isSharing.set(false);
            }

            centerLayout.setDrawingCacheEnabled(false);
            shareScreenTip.setDrawingCacheEnabled(false);
            shareBgLayout.setDrawingCacheEnabled(false);
            shareLayout.setDrawingCacheEnabled(false);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("dev-draw", "create ex", e);
        }
        return path;
    }


    // 查看图片是否有效
    private boolean isValidImageFile(String path) {
        // A file counts as valid if it exists and has at least 10 bytes, so a 0-byte file left by
        // a failed write fails the test. new File never returns null, so only the two later checks
        // decide the result.
        boolean result = false;
        File file = new File(path);
        if (file != null && file.exists() && file.length() >= 10) {
            result = true;
        }
        return result;
    }

    /**
     * Both layout methods return at once while this is false.
     */
    private boolean layoutAdjustable = true;

    /**
     * Picks seven top margins in dp from hasGift, hasMoments and the moment count, in the order
     * applyTopMargins takes them. Example: gift and moments with count 3 puts 50dp above the
     * center title, and moments without gift and count 3 puts 65dp. Gift alone ignores the count
     * and uses 50, 0, 60, 50, 30, 40, 40.
     */
    private void adjustLayoutByState(int count) {
        if (!layoutAdjustable) {
            return;
        }

        if (hasGift && hasMoments) {
            if (count == 1 || count == 2) {
                applyTopMargins(30, 20, 30, 15, 10, 20, 20);
            } else if (count == 3) {
                applyTopMargins(50, 20, 30, 15, 10, 20, 20);
            } else {
                applyTopMargins(10, 20, 30, 15, 10, 20, 20);
            }
        } else if (!hasGift && hasMoments) {
            if (count == 3) {
                applyTopMargins(65, 35, 35, 25, 0, 35, 30);
            } else {
                applyTopMargins(20, 0, 20, 25, 20, 10, 20);
            }
        } else if (hasGift && !hasMoments) {
            applyTopMargins(50, 0, 60, 50, 30, 40, 40);
        } else {
            applyTopMargins(20, 0, 20, 25, 20, 10, 20);
        }
    }

    /**
     * Converts each dp value to px and sets it as the top margin of, in order, the center title,
     * center layout, center bottom, record row, gift view, score row and share buttons. Each of
     * these views must sit in a LinearLayout, or the cast throws.
     */
    private void applyTopMargins(int centerTitle, int benchangTitle, int liveInfo, int myShare, int gift, int sorce, int bottomBtn) {
        if (!layoutAdjustable) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) centerTitleText.getLayoutParams();
        params.topMargin = ImChatUitl.dip2px(BaseApplication.getContext(), centerTitle);
        centerTitleText.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) centerLayout.getLayoutParams();
        params.topMargin = ImChatUitl.dip2px(BaseApplication.getContext(), benchangTitle);
        centerLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) centerBottomLayout.getLayoutParams();
        params.topMargin = ImChatUitl.dip2px(BaseApplication.getContext(), liveInfo);
        centerBottomLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) centerBottomJiluLayout.getLayoutParams();
        params.topMargin = ImChatUitl.dip2px(BaseApplication.getContext(), myShare);
        centerBottomJiluLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) giftView.getLayoutParams();
        params.topMargin = ImChatUitl.dip2px(BaseApplication.getContext(), gift);
        giftView.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) jibaiLayout.getLayoutParams();
        params.topMargin = ImChatUitl.dip2px(BaseApplication.getContext(), sorce);
        jibaiLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) shareBtnContainer.getLayoutParams();
        params.topMargin = ImChatUitl.dip2px(BaseApplication.getContext(), bottomBtn);
        shareBtnContainer.setLayoutParams(params);
    }

    /**
     * Posts the user token and live id. Failures only log. It is called from showAchievement and
     * from the achievement failure path.
     */
    private void requestAfterLiveJudgement() {
        ModelRequestListener listener = new ModelRequestListener<AfterLiveJugementBean>() {
            @Override
            public void onAsyncResponse(AfterLiveJugementBean response) {

            }

            @Override
            public void onFailure(HttpError e, int errno, String errmsg, AfterLiveJugementBean response) {
                Log.e(TAG, "requestAfterLiveJugement FAIL errno=" + errno + " msg=" + errmsg, e);
            }

            @Override
            public void onResponse(AfterLiveJugementBean response) {
                // Only a reply with errno 0 and can-be-guided sets guideUrl; any other reply keeps
                // guideUrl as it was, and finish() opens it when set.
                if (response != null && response.errno == 0 && response.getCan_be_guided()) {
                    guideUrl = response.getGuide_url();
                }
            }

        };
        ModelRequest request = new ModelRequest(1,
                HttpConstant.LIVE.AFTER_LIVE_JUDGEMENT, listener);
        request.addPostParameter("token", UserUtils.getToken());
        request.addPostParameter("liveid", relateId);
        HttpClient.addRequest(request);
    }
}
