/*
 * Shows the signed-in host's achievement stats (a radar chart, live duration, per-show counts,
 * score and rank) and lets the user share them as one composed image. onCreate calls initViews,
 * which binds the views, fills the radar with zero values, then starts the stats request and fills
 * the share header from the stored user profile. A successful response goes to showAchievement; a
 * failure or no network shows the error view, whose refresh button retries. Sharing runs in a
 * fixed order: showShareDialog sets shareImageSize, the dialog calls back onShareImageReady, the
 * loaded bitmap is scaled into qrHeadIcon, and only then does shareToChannel capture the layouts
 * into a JPEG for the dialog to send.
 */
package com.bralefen.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.finish.bean.LiveAchievChartBean;
import com.bralefen.me.bean.AchiveBean;
import com.bralefen.me.dialog.AchievementShareDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.radar.RadarView;

import java.io.File;
import java.util.List;

/**
 * Acts as the click listener for the referral text and refresh button, and as the share dialog's
 * listener, because showShareDialog registers this activity with the dialog.
 */
public class MyAchievementActivity extends BaseActivity implements View.OnClickListener, AchievementShareDialog.AchievementShareListener {

    private ViewError netErrorView;

    private ViewLoading loadingView;

    private TopBarView topBar;

    private TextView referralText;

    private TextView liveDuration;

    private TextView liveWatches;

    private TextView livePraises;

    private TextView livePrice;

    /**
     * Middle strip of the share image; shareToChannel captures it between shareTopLayout and
     * shareBottomLayout.
     */
    private LinearLayout shareCacheLayout;

    private RadarView radarView;

    private TextView achievementScore;

    private TextView achievementPercent;

    private AchievementShareDialog shareDialog;

    private View shareTopLayout;

    private View shareBottomLayout;

    private RoundedImageView shareHeadIcon;

    private TextView shareNickName;

    /**
     * Receives the scaled bitmap in onShareImageReady just before the share layouts are captured.
     */
    private ImageView qrHeadIcon;

    /**
     * Square edge in pixels for the scaled share bitmap, taken from 90dp each time the share
     * dialog is opened.
     */
    private int shareImageSize;

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.achievement_activity);
        initViews();
    }


    /**
     * Binds every view and wires the listeners, then fills the radar with zero-valued entries
     * before starting the network and profile loads.
     */
    private void initViews(){
        topBar = (TopBarView) findViewById(R.id.achievement_topbar);
        topBar.setBackgroundResource(R.color.white);

        //返回
        topBar.findViewById(R.id.top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Middle ellipsizing keeps both ends of a long title visible.
        topBar.titleView.setText(StringUtils.getString(R.string.me_my_host_reflection, new Object[0]));
        topBar.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        //分享
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.me_top_share_selector_bingbing,0, 0, 0);
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        //参照组
        referralText = (TextView)findViewById(R.id.achievement_referral);
        // Handled in onClick's switch together with the error view's refresh button.
        referralText.setOnClickListener(this);

        //直播时长
        liveDuration = (TextView) findViewById(R.id.live_duration);

        //每场人数
        liveWatches = (TextView) findViewById(R.id.live_watches);

        //每场点赞数
        livePraises = (TextView) findViewById(R.id.live_praises);

        //每场身价
        livePrice = (TextView) findViewById(R.id.live_price);

        // share cache view
        shareCacheLayout = (LinearLayout) findViewById(R.id.achievement_share_cache);

        //雷达图
        radarView = (RadarView) findViewById(R.id.achievement_radar);
        achievementScore = (TextView) findViewById(R.id.achievement_score);
        achievementPercent = (TextView) findViewById(R.id.achievement_percent);

        // 分享视图
        shareTopLayout = findViewById(R.id.share_top_layout);
        shareBottomLayout = findViewById(R.id.share_bottom_layout);
        shareHeadIcon = (RoundedImageView) findViewById(R.id.share_head_icon);
        shareNickName = (TextView) findViewById(R.id.share_nick_name);
        qrHeadIcon = (ImageView) findViewById(R.id.qr_head_icon);

        //error view
        netErrorView = (ViewError) findViewById(R.id.net_error_view);
        netErrorView.setBackgroundColor(Color.WHITE);
        netErrorView.refresh_btn.setOnClickListener(this);
        // Shows the error view at once when offline; loadAchievements makes the same check again
        // before sending a request.
        if(!HttpUtils.isNetworkAvailable(this)){
            netErrorView.setVisibility(View.VISIBLE);
        }
        loadingView = (ViewLoading) findViewById(R.id.loading_view);

        // Five chart entries, each with value 0 and max 25, so the radar draws its axes before any
        // server data arrives.
        String json = "[{\"name\":\"勤奋度\",\"value\":0,\"max\":25,\"dbg\":1864.2},{\"name\":\"吸金度\",\"value\":0,\"max\":25,\"dbg\":8736.9},{\"name\":\"涨粉度\",\"value\":0,\"max\":25,\"dbg\":0.8},{\"name\":\"魅力度\",\"value\":0,\"max\":25,\"dbg\":0},{\"name\":\"互动度\",\"value\":0,\"max\":25,\"dbg\":182.3}]";
        List<LiveAchievChartBean> chartList = JSONUtils.fromJsonArray(LiveAchievChartBean[].class, json);
        // If parsing gives nothing, the radar is left unset until showAchievement supplies a
        // chart.
        if (chartList != null) {
            radarView.setDataList(RadarView.buildRadarData(chartList, radarView.getMaxValue()));
        }

        // loadUserInfo fills the avatar and nickname that appear in the shared image.
        loadAchievements();
        loadUserInfo();
    }

    /**
     * Copies one response into the screen. An empty chart list keeps whatever the radar already
     * shows, and missing values fall back to zero text.
     */
    public void showAchievement(final AchiveBean achiev){
        if (!Utils.isEmpty(achiev.chart)) {
            radarView.setDataList(RadarView.buildRadarData(achiev.chart, radarView.getMaxValue()));
        }
        // A duration of zero or less shows "00:00" instead of being passed to the clock formatter.
        if (achiev.duration >0) {
            liveDuration.setText(TimeUtils.formatDurationClock(achiev.duration));
        } else {
            liveDuration.setText("00:00");
        }
        liveWatches.setText(NumberUtils.formatCount(achiev.watches));
        livePraises.setText(NumberUtils.formatCount(achiev.praises));
        livePrice.setText(NumberUtils.formatCount(achiev.beans));
        // The score arrives as a string, so null or empty is shown as "0".
        if (TextUtils.isEmpty(achiev.score)) {
            achievementScore.setText("0");
        } else {
            achievementScore.setText(achiev.score);
        }
        // The rank string goes into the "beat out" format text; when it is empty, "0" is used in
        // its place.
        if(!TextUtils.isEmpty(achiev.rank)){
            achievementPercent.setText(StringUtils.getString(R.string.me_beat_out_anchor_percent, achiev.rank));
        }
        else{
            achievementPercent.setText(StringUtils.getString(R.string.me_beat_out_anchor_percent, String.valueOf(0)) );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.achievement_referral:
                // Opens an in-app web page with its share button turned off.
                JumpUtils.H5Inner.create("http://activity.app.example/aj/index/pagenew/c/zbcj/index").setShowShare(false).start();
                break;
            case R.id.refresh_btn:
                loadAchievements();
                break;
            default:
                break;

        }
    }

    /**
     * When offline, shows the error view and sends nothing. Otherwise it shows the spinner and
     * queues one request, and both callbacks hide the spinner again.
     */
    private void loadAchievements() {
        if(!HttpUtils.isNetworkAvailable(this)){
            loadingView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
        }
        else {
            loadingView.setVisibility(View.VISIBLE);
            ModelRequestListener requestListener = new ModelRequestListener<AchiveBean>() {
                // Nothing is done on the background callback; all view updates happen in
                // onResponse.
                @Override
                public void onAsyncResponse(AchiveBean achiveBean) {

                }

                @Override
                public void onResponse(AchiveBean achiveBean) {
                    loadingView.setVisibility(View.GONE);
                    netErrorView.setVisibility(View.GONE);
                    // A null body still hides the error view but leaves the stats as they were.
                    if (achiveBean != null) {
                        showAchievement(achiveBean);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errorCode, String msg, AchiveBean achiveBean) {
                    loadingView.setVisibility(View.GONE);
                    netErrorView.setVisibility(View.VISIBLE);
                }
            };

            ModelRequest request = new ModelRequest(HttpConstant.USER.ACHIEVEMENT, requestListener);
            HttpClient.addRequest(request);
        }
    }

    /**
     * Records a share-button event, converts 90dp to pixels for the later scaling, and creates the
     * dialog once, reusing it on later taps.
     */
    private void showShareDialog() {
        EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "anchors_achievement");
        shareImageSize = DisplayUtils.dip2px(90f);

        if (shareDialog == null) {
            shareDialog = new AchievementShareDialog(this);
            shareDialog.setListener(this);
        }
        shareDialog.show();
    }

    private void shareToChannel(final ShareManager.ShareChannel channel) {

        String filePath = FileUtils.getShareImagePath(BaseApplication.getContext());
        // The old file is removed first, so the exists check below only passes if this attempt
        // wrote the file.
        new File(filePath).delete();
        try {
            // The three captures are stacked top, middle, bottom into one bitmap.
            Bitmap bmp = AchievementShareDialog.composeShareImage(
                    BitmapUtils.getViewBitmap(shareTopLayout),
                    BitmapUtils.getViewBitmap(shareCacheLayout),
                    BitmapUtils.getViewBitmap(shareBottomLayout)
            );
            if (bmp != null) {
                // Saved as JPEG at quality 100; if composing returns null, nothing is written and
                // the toast below follows.
                BitmapUtils.saveBitmap(bmp, new File(filePath), 100, Bitmap.CompressFormat.JPEG);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // clear cache
            shareTopLayout.setDrawingCacheEnabled(false);
            shareCacheLayout.setDrawingCacheEnabled(false);
            shareBottomLayout.setDrawingCacheEnabled(false);
        }

        // Sharing goes ahead only when the dialog exists and the JPEG was actually written.
        if (shareDialog != null && new File(filePath).exists()) {
            shareDialog.shareLocalImage(filePath, channel);
        } else {
            ToastUtils.showToast(this, StringUtils.getString(R.string.share_fail, new Object[0]), false);
        }

    }

    /**
     * Loads the avatar and verified badge, then caps the nickname at 15 characters: a 20-character
     * name shows its first 15 plus "...". A null nickname goes into the format unchanged.
     */
    private void loadUserInfo() {
        FrescoImageLoader.getInstance().loadImage(shareHeadIcon, UserUtils.getUserAvatar());
        shareHeadIcon.setVerified(UserUtils.getVerifiedType(), UserUtils.getLevel());

        String nickName = UserUtils.getUserNickname();
        if (nickName != null && nickName.length() > 15) {
            nickName = nickName.substring(0, 15) + "...";
        }
        shareNickName.setText(StringUtils.getString(R.string.me_user_achievement, nickName));
    }

    /**
     * Turns the URL from the dialog into a bitmap. The result callback may arrive off the main
     * thread, which is why every view change and toast goes through runOnUiThread.
     */
    @Override
    public void onShareImageReady(String bmpUrl, final ShareManager.ShareChannel channel) {
        FrescoImageLoader.getInstance().loadBitmap(bmpUrl, getApplicationContext(), new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(final Bitmap bmp) {
                if (bmp != null && !bmp.isRecycled()) {
                    // Scaled to a square of shareImageSize pixels with filtering off, whatever the
                    // source aspect ratio.
                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, shareImageSize, shareImageSize, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The image is set and the share started in the same UI task, so the
                            // capture in shareToChannel includes the new image.
                            qrHeadIcon.setImageBitmap(scaledBitmap);
                            shareToChannel(channel);
                        }
                    });
                    return;
                }

                // A null or recycled bitmap falls through to the same share-failed toast as a load
                // failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(MyAchievementActivity.this, StringUtils.getString(R.string.share_fail, new Object[0]), false);
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(MyAchievementActivity.this, StringUtils.getString(R.string.share_fail, new Object[0]), false);
                    }
                });
            }
        });
    }
}
