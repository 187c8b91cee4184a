/*
 * Live-room badge that shows a sun (daily) rank and a district rank, either alone or alternating
 * in a ViewSwitcher. setData requests the district rank for an author and live. The response
 * stores the bean and district name and feeds updateDistrictRank, while onSunRankChanged and
 * setDistrictRank carry later updates from outside. Which label shows depends on isLive, sunOpen
 * and both ranks, and the alternation runs on a Timer that posts each switch back to the UI
 * thread. Taps open the host's own-rank dialog or the district list dialog, and sharing goes
 * through DistrictRankUtil.
 */
package com.bralefen.districtrank.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.districtrank.adapter.DistrictRankListAdapter;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.districtrank.dialog.DistrictMyRankDialog;
import com.bralefen.districtrank.dialog.DistrictRankListDialog;
import com.bralefen.districtrank.util.DistrictRankUtil;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LiveHostRankView extends CustomBaseView implements View.OnClickListener, DistrictRankListAdapter.DistrictRankItemCallback, DistrictMyRankDialog.DistrictRankCallback {

    public static final String TAG = "LiveHostRankView";

    /**
     * Implemented by the hosting screen. DistrictRankUtil calls the two share methods on the main
     * thread.
     */
    public interface LiveHostRankCallback {
        void onSunListClick();

        void onShareReady(String sharePath, String shareDesc);

        void onShareFailed();
    }

    private TextView sunRankView;
    private TextView districtRankView;

    private boolean sunOpen = true;
    private boolean isLive = false;//判断在视频页还是开播页

    /**
     * MAX_VALUE means no known rank. Zero or negative updates are mapped to it, so every range
     * check treats them as outside the top ranks.
     */
    private long sunRank = Long.MAX_VALUE;
    private int districtRank = Integer.MAX_VALUE;

    /**
     * Created by startRankRotation and cleared by cancelRotationTimers. A cancelled Timer cannot
     * take new tasks, so both fields are nulled together.
     */
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    /**
     * Every 5 s the switcher moves on to its next child.
     */
    private static final int REFRESH_INTERVAL_MS = 5 * 1000;

    private ViewSwitcher rankSwitcher;

    private HttpTask rankRequest;

    private DistrictRankBean rankBean;

    private LiveHostRankCallback callback;

    private String authorId;
    private String liveId;
    /**
     * Last word of the server's location text, passed to the list dialog. Empty when unknown.
     */
    private String district = "";

    private DistrictRankListDialog rankListDialog;
    private DistrictMyRankDialog myRankDialog;

    public LiveHostRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_host_rank;
    }

    @Override
    protected void initView() {
        // true表示显示日榜，false表示不显示
        sunOpen = PreferenceManager.getBoolean("new_user_level_sunshine_rank_show");
        // Both switch animations are set to 360 ms, overriding whatever duration the anim
        // resources hold.
        rankSwitcher = (ViewSwitcher) findViewById(R.id.rank_switcher);
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rank_translate_bottom_in);
        inAnimation.setDuration(360);
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rank_translate_top_out);
        outAnimation.setDuration(360);
        rankSwitcher.setInAnimation(inAnimation);
        rankSwitcher.setOutAnimation(outAnimation);

        sunRankView = (TextView) findViewById(R.id.sun_list_layout);
        sunRankView.setOnClickListener(this);
        districtRankView = (TextView) findViewById(R.id.txt_district_rank);
        districtRankView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sun_list_layout:
                if (callback == null) {
                    return;
                }
                callback.onSunListClick();
                break;
            // The event name depends on isLive, and the event is logged before the checks, so taps
            // count even when no rank data or location exists.
            case R.id.txt_district_rank:
                if(isLive) {
                    EventAgentWrapper.onEvent(getContext(), "live_anchor_local_entrance");
                }else{
                    EventAgentWrapper.onEvent(getContext(), "live_audience_local_entrance");
                }
                if (rankBean == null) {
                    return;
                }
                if (!rankBean.hasLocation) {
                    return;
                }

                // The own-rank dialog opens only on the host side with a district rank from 1 to
                // 20. Every other case opens the district list.
                if (isLive && districtRank <= 20 && districtRank > 0) {
                    showMyRankDialog(rankBean);
                } else {
                    onRankListClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick() {
        if (rankListDialog != null) {
            rankListDialog.dismiss();
        }
    }

    public void setSunOpen(boolean sunOpen) {
        this.sunOpen = sunOpen;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    /**
     * The dialog is created once and reused. Each call reloads it with the current bean, author
     * and live before showing.
     */
    private void showMyRankDialog(DistrictRankBean rankBean) {
        if (rankBean == null) {
            return;
        }
        if (myRankDialog == null) {
            myRankDialog = new DistrictMyRankDialog(getContext());
            myRankDialog.setCallback(this);
        }
        myRankDialog.showMyRank(rankBean, authorId, liveId);
        myRankDialog.show();
    }


    private void setSunRankText(String text) {
        sunRankView.setText(text);
    }

    /**
     * 日榜数据更新
     *
     * @param rank 日榜排名
     */
    public void onSunRankChanged(long rank) {
        LivingLog.debug(TAG, "onSunRankChanged:rank:", rank);
        if (rank <= 0) {
            rank = Long.MAX_VALUE;
        }
        sunRank = rank;
        // Ranks above 1,000,000, or unknown ones, show the plain title. Rank 57 shows the rank
        // label followed by 57.
        if (rank <= 1000000 && rank > 0) {
            setSunRankText(StringUtils.getString(R.string.districtrank_sun_rank) + rank);
        } else {
            setSunRankText(StringUtils.getString(R.string.live_sun_rank_title));
        }
        LivingLog.debug(TAG, "onSunRankChanged:mIsLive:", isLive);

        // On the host side only the text changes; district updates decide the layout there.
        if (!isLive) {
            refreshRankVisibility();
        }
    }

    /**
     * With sunOpen, both labels show and alternate every 5 s. Otherwise rotation stops and only
     * the district label is visible.
     */
    private void showRankSwitcher() {
        //如果开启显示日榜
        if (sunOpen) {
            startRankRotation();
            sunRankView.setVisibility(VISIBLE);
            districtRankView.setVisibility(VISIBLE);
        } else {
            //不显示日榜
            cancelRotationTimers();
            sunRankView.setVisibility(GONE);
            districtRankView.setVisibility(VISIBLE);
        }

    }

    private void showSunRankOnly() {
        // When sunOpen is false, both labels end up hidden, so the badge shows nothing.
        if (sunOpen) {
            cancelRotationTimers();
            sunRankView.setVisibility(VISIBLE);
            districtRankView.setVisibility(GONE);
        } else {
            cancelRotationTimers();
            sunRankView.setVisibility(GONE);
            districtRankView.setVisibility(GONE);
        }
    }

    private void showDistrictRankOnly() {
        cancelRotationTimers();
        sunRankView.setVisibility(GONE);
        districtRankView.setVisibility(VISIBLE);
    }

    /**
     * 地区榜数据更新
     *
     * @param rank 地区榜排名
     */
    public void setDistrictRank(int rank, String text) {
        // Pushed updates are dropped until a fetched bean with a location exists.
        updateDistrictRank(rank, text, true);
    }

    private void updateDistrictRank(int rank, String text, boolean fromPush) {
        LivingLog.debug(TAG, "onDistrictRankChanged:rank:", rank, "text:", text, "fromPush:", fromPush);
        //不在地区内，不需要显示地区排行
        if (fromPush && (rankBean == null || !rankBean.hasLocation)) {
            return;
        }
        // Non-positive ranks become MAX_VALUE, so isInTopRank and the tap check treat them as
        // unranked.
        if (rank <= 0) {
            rank = Integer.MAX_VALUE;
        }
        // The bean's rank is overwritten too, so the own-rank dialog shows the latest value. From
        // onResponse, rankBean is the bean just received and is not null.
        rankBean.rank = rank;
        districtRank = rank;
        districtRankView.setText(text);
        LivingLog.debug(TAG, "onDistrictRankChanged:mIsLive:", isLive);
        // On the host side the district label always shows, alternating with the sun label if
        // sunOpen. Elsewhere refreshRankVisibility decides.
        if (isLive) {
            showRankSwitcher();
        }
        if (!isLive) {
            refreshRankVisibility();
        }
    }

    /**
     * Viewer-side rules: a sun rank of 100 or better together with a district rank of 1 to 20
     * alternates both labels. Any other case shows one label: the district label alone when only
     * the district rank is in the top 20, and otherwise the sun label. For example, sun 150 and
     * district 3 show the district label alone.
     */
    private void refreshRankVisibility() {
        if (sunRank <= 100 && isInTopRank()) {
            showRankSwitcher();
        } else if (sunRank <= 100 && !isInTopRank()) {
            showSunRankOnly();
        } else if (sunRank > 100 && isInTopRank()) {
            showDistrictRankOnly();
        } else if (sunRank > 100 && !isInTopRank()) {
            showSunRankOnly();
        }
    }

    /**
     * Both texts get fallback strings, but only the sun label can become visible.
     */
    public void showUnknownLocationRank() {
        sunRankView.setText(R.string.live_sun_rank_title);
        districtRankView.setText(StringUtils.getString(R.string.districtrank_unknow_location_rank));
        showSunRankOnly();
    }

    /**
     * True only for a bean with a location and a district rank from 1 to 20.
     */
    private boolean isInTopRank() {
        if (rankBean == null || !rankBean.hasLocation) {
            return false;
        }
        return districtRank <= 20 && districtRank > 0;
    }


    /**
     * onAsyncResponse is empty; the work happens in onResponse. A null response still clears
     * rankBean, which then blocks pushed district updates and district taps.
     */
    private void requestRankData(String authorId, String liveId) {
        ModelRequestListener<DistrictRankBean> listener = new ModelRequestListener<DistrictRankBean>() {
            @Override
            public void onAsyncResponse(DistrictRankBean districtRankBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, DistrictRankBean districtRankBean) {
                LivingLog.debug(TAG, "onFailure:errmsg:", errmsg, "errno:", errno);
            }

            @Override
            public void onResponse(DistrictRankBean data) {
                rankBean = data;
                if (data == null) {
                    return;
                }
                LivingLog.debug(TAG, "onResponse:data:", data.data);
                String location = data.location;
                if (TextUtils.isEmpty(location)) {
                    district = "";
                } else {
                    // The district is the last space-separated word of location: for a three-word
                    // location, the third word.
                    String[] array = location.split(" ");
                    if (array.length > 0) {
                        district = array[array.length - 1];
                    } else {
                        district = "";
                    }
                }
                // Without a location, rotation stops and no district text is set.
                if (!data.hasLocation) {
                    stopRankTimers();
                } else {
                    updateDistrictRank(data.rank, data.text, false);
                }
            }
        };
        // The task is kept so resetState can cancel it. Timers stop right after sending, so
        // rotation stays off until an update restarts it.
        rankRequest = DistrictRankUtil.getLiveDistrictRank(authorId, liveId, UserUtils.getUserId(), listener);
        stopRankTimers();
    }

    private void stopRankTimers() {
        cancelRotationTimers();
    }


    private void switchToNextRank() {
        // TimerTask runs on the Timer's own thread, so the switch is posted to the view's UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                rankSwitcher.showNext();
            }
        });
    }

    /**
     * An existing task is kept, so repeated calls leave a single schedule. The first switch
     * happens at once, with delay 0.
     */
    private void startRankRotation() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new TimerTask() {

                @Override
                public void run() {
                    switchToNextRank();
                }
            };
            refreshTimer.scheduleAtFixedRate(refreshTask, 0, REFRESH_INTERVAL_MS);
        }
    }

    /**
     * Nulling both fields lets the next startRankRotation build a fresh Timer and task.
     */
    private void cancelRotationTimers() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelRotationTimers();
    }

    /**
     * Returns the view to its empty state between lives: no rotation, no bean, unknown ranks, and
     * any pending rank request cancelled. Label texts and visibility stay as they were.
     */
    public void resetState() {
        cancelRotationTimers();
        rankBean = null;
        district = "";
        sunRank = Long.MAX_VALUE;
        districtRank = Integer.MAX_VALUE;
        if (rankRequest != null) {
            rankRequest.cancel();
            rankRequest = null;
        }
    }

    public void setLiveHostRankCallback(LiveHostRankCallback callback) {
        this.callback = callback;
    }

    /**
     * The request is sent before authorId and liveId are stored. Both dialogs later read these
     * fields.
     */
    public void setData(String authorId, String liveId) {
        requestRankData(authorId, liveId);
        this.authorId = authorId;
        this.liveId = liveId;
    }

    @Override
    public void onShareBitmap(Bitmap bitmap) {
        if (rankBean == null || callback == null) {
            ToastUtils.showToast(getContext(), R.string.live_rank_share_failure);
            return;
        }
        DistrictRankUtil.shareRankImage(getContext(), rankBean.avatar, bitmap, callback);
    }

    @Override
    public void onRankListClick() {
        if (rankListDialog == null) {
            rankListDialog = new DistrictRankListDialog(getContext(), this);
        }
        rankListDialog.showDistrictRank(authorId, liveId, district);
        rankListDialog.show();
    }

    /**
     * Closes whichever of the two dialogs has been created.
     */
    public void dismissDialogs() {
        if (myRankDialog != null) {
            myRankDialog.dismiss();
        }
        if (rankListDialog != null) {
            rankListDialog.dismiss();
        }
    }

    /**
     * Only hides the own-rank dialog's loading state; no new data is fetched.
     */
    public void refreshMyRankDialog() {
        if (myRankDialog != null) {
            myRankDialog.hideLoading();
        }
    }
}
