/*
 * Drives the PK progress bar: title marquee, countdown, score split, audience count, punishment
 * percentage and two player slots. bindPkInfo fills these from the PK info bean and, when the
 * first player's getNo() is not 1, swaps the bar drawable, the slot colours and the video cover
 * colours together. Entry animation is two steps: prepareSlideIn hides the bar and moves the slots
 * off-screen, then onBarReset fades the bar in and slides them back. The manager from the base
 * controller is shared with both player slots and supplies the cover, link and audience features.
 */
package com.prinono.zego.lianmaipk.view;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.anim.BaseAnimListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.MarqueeTextView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkCountDownListener;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkViewCtrl;
import com.prinono.zego.lianmaipk.dialog.PKPunishRuleDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;

import java.util.List;

/**
 * description: pk条
 */
public class LianmaiPkBarView extends LianmaiPkBaseViewController implements View.OnClickListener,
        LianmaiPkCountDownListener, LianmaiPkViewCtrl {

    public static final String TAG = "LianmaiPkController";

    private MarqueeTextView titleText;
    private TextView timeLeftText;
    private ProgressBar progressBar;
    private LianmaiPkBarPlayerView leftPlayer;
    private LianmaiPkBarPlayerView rightPlayer;
    private TextView peopleCountText;
    private TextView punishPercentText;
    /**
     * Kept so setVisible can re-show the title after the bar is hidden.
     */
    private String topic;
    private PKPunishRuleDialog punishDialog;
    private View recordLayout;
    /**
     * Passed to the punishment rule dialog when it is first built; later changes do not reach an
     * existing dialog.
     */
    private boolean hostSide;

    public void setHostSide(boolean hostSide) {
        this.hostSide = hostSide;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        titleText = findView(R.id.txt_pk_title);
        timeLeftText = findView(R.id.txt_time_left);
        timeLeftText.setText(R.string.link_pk_time_left_default);
        progressBar = findView(R.id.probar_pk);
        leftPlayer = new LianmaiPkBarPlayerView();
        // Each player slot needs the manager before attachView, since its click handlers call into
        // it.
        leftPlayer.setManager(getManager());
        leftPlayer.attachView(getContext(), findView(R.id.player_left));
        rightPlayer = new LianmaiPkBarPlayerView();
        rightPlayer.setManager(getManager());
        rightPlayer.attachView(getContext(), findView(R.id.player_right));
        peopleCountText = findView(R.id.txt_people_count);
        peopleCountText.setOnClickListener(this);
        punishPercentText = findView(R.id.txt_punish_percent);
        punishPercentText.setOnClickListener(this);
        recordLayout = findView(R.id.pk_record_layout);

        // Starts with the left slot pink and the right slot blue until PK data arrives.
        setPlayerScheme(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_people_count:
                getManager().showAudienceList();
                break;
            case R.id.txt_punish_percent:
                if (punishDialog == null) {
                    punishDialog = new PKPunishRuleDialog(getContext(), hostSide);
                }
                punishDialog.show();
                break;
            default:
                break;
        }

    }


    @Override
    public void bindPkInfoAnimated(LinkPkGetPkInfoBean pkInfoBean, boolean needAnimation) {
        bindPkInfo(pkInfoBean);
        if (needAnimation) {
            getManager().playBarAnimation();
        } else {
            getManager().showBarDirectly();
        }
    }

    @Override
    public void bindPkInfo(LinkPkGetPkInfoBean pkInfoBean) {
        // getContext() is checked before reading the percent; without it the player list below is
        // skipped.
        setTopic(pkInfoBean.getTopic());
        if (pkInfoBean.getContext() != null) {
            setPunishPercent(pkInfoBean.getContext().award_percent);
        } else {
            return;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list = pkInfoBean.getContext().getPkinfo();
        if (Utils.isEmpty(list)) {
            return;
        }
        if (Utils.size(list) < 2) {
            return;
        }
        leftPlayer.bindPlayer(list.get(0));
        rightPlayer.bindPlayer(list.get(1));
        boolean isPkValid = LianmaiPkUtil.isPkValid(pkInfoBean);
        // Normal order uses the standard drawable. If the first entry is not number 1, the
        // reversed drawable is used and the colours swap, so each side keeps its colour.
        int resId = isPkValid ? R.drawable.bg_link_pkbar_probar :
                R.drawable.bg_link_pkbar_reverse_probar;
        setPlayerScheme(isPkValid);
        Drawable progressDrawable = getContext().getResources().getDrawable(resId);
        progressBar.setProgressDrawable(progressDrawable);
        // Covers are mirrored only when the link manager reports more than one link.
        boolean isVisible = getManager() != null && getManager().getLinkManager() != null
                && getManager().getLinkManager().getLinkCount() > 1;
        boolean isCoverVisible = getManager().isInPk();
        LianmaiPkVideoCoverController controller = getManager().getVideoCoverManager().getCoverByUid(list.get(0).getUid());
        if (controller != null) {
            controller.setCoverVisible(isCoverVisible);
            controller.setMirror(isVisible);
            controller.stopCover();
            // The first player's cover gets the same scheme as the left slot: 0 in normal order, 1
            // when reversed.
            controller.setColorScheme(isPkValid ? 0 : 1);
        }
        controller = getManager().getVideoCoverManager().getCoverByUid(list.get(1).getUid());
        if (controller != null) {
            controller.setCoverVisible(isCoverVisible);
            controller.setMirror(isVisible);
            controller.stopCover();
            controller.setColorScheme(isPkValid ? 1 : 0);
        }
    }


    /**
     * Same as bindPkInfo up to the progress drawable, but leaves the video covers untouched.
     */
    public void updateDataLite(LinkPkGetPkInfoBean pkInfoBean) {
        setTopic(pkInfoBean.getTopic());
        if (pkInfoBean.getContext() != null) {
            setPunishPercent(pkInfoBean.getContext().award_percent);
        } else {
            return;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list = pkInfoBean.getContext().getPkinfo();
        if (Utils.isEmpty(list)) {
            return;
        }
        if (Utils.size(list) < 2) {
            return;
        }
        leftPlayer.bindPlayer(list.get(0));
        rightPlayer.bindPlayer(list.get(1));
        boolean isPkValid = LianmaiPkUtil.isPkValid(pkInfoBean);
        int resId = isPkValid ? R.drawable.bg_link_pkbar_probar :
                R.drawable.bg_link_pkbar_reverse_probar;
        setPlayerScheme(isPkValid);
        Drawable progressDrawable = getContext().getResources().getDrawable(resId);
        progressBar.setProgressDrawable(progressDrawable);
    }

    /**
     * An empty or null topic hides the title. Otherwise the text and selected state are set now
     * and set again after 500 ms.
     */
    public void setTopic(final String topic) {
        this.topic = topic;
        if (TextUtils.isEmpty(topic)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setSelected(true);
            titleText.setText(topic);
            titleText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(topic);
                    titleText.setSelected(true);
                }
            }, 500);

        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
    }

    @Override
    public void onLeftBarShow() {
        boolean inClick = getManager().isInPk();
        // The covers run while a PK is on and stop otherwise.
        if (inClick) {
            getManager().getVideoCoverManager().startAll();
        } else {
            getManager().getVideoCoverManager().stopAll();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        if (punishDialog != null && punishDialog.isShowing()) {
            punishDialog.dismiss();
        }
    }

    /**
     * true puts pink on the left and blue on the right; false swaps them.
     */
    private void setPlayerScheme(boolean isValidPk) {
        leftPlayer.applyColorScheme(isValidPk ? 0 : 1);
        rightPlayer.applyColorScheme(isValidPk ? 1 : 0);
    }


    @Override
    public void onRightBarShow() {
        // The right-bar event replaces the countdown with the finished text.
        timeLeftText.setText(StringUtils.getString(R.string.finished));
    }

    @Override
    public LianmaiPkBarPlayerView getLeftPlayerView() {
        return leftPlayer;
    }

    @Override
    public LianmaiPkBarPlayerView getRightPlayerView() {
        return rightPlayer;
    }

    @Override
    public void onCountDown(long seconds) {
        LivingLog.e(TAG, "onCount:leftTime:" + seconds);
        // Zero or a negative count shows the default text instead of a formatted duration.
        if (seconds <= 0) {
            timeLeftText.setText(R.string.link_pk_time_left_default);
        } else {
            timeLeftText.setText(StringUtils.getString(R.string.link_pk_time_left,
                    TimeUtils.formatDuration(seconds)));
        }

    }

    public void showPunishCountdown(long seconds) {
        // Same rule as onCountDown, using the punishment-phase strings.
        if (seconds <= 0) {
            timeLeftText.setText(R.string.link_pk_time_left_punish_default);
        } else {
            timeLeftText.setText(StringUtils.getString(R.string.link_pk_time_left_punish,
                    TimeUtils.formatDuration(seconds)));
        }
    }


    @Override
    public void setBarProgress(int num) {
        LivingLog.e(TAG, "onPeopleCountChange:num:" + num);
        // Despite the method name, this sets the audience count text and does not touch the
        // progress bar.
        peopleCountText.setText(getContext().getString(R.string.link_pk_people_count, num));
    }


    @Override
    public void setScore(int leftScore, int rightScore) {
        LivingLog.e(TAG, "得分:左边得分:" + leftScore + "右边得分:" + rightScore);
        // The split is the left score's share of the total. 0:0 gives 1 of 2, half. 0:5 gives 0
        // and 5:0 gives full. 3:7 gives max 10, progress 3, which is 30% for the left side.
        if (leftScore == 0 && rightScore == 0) {
            progressBar.setMax(2);
            progressBar.setProgress(1);
        } else if (leftScore == 0 && rightScore > 0) {
            progressBar.setMax(2);
            progressBar.setProgress(0);
        } else if (leftScore > 0 && rightScore == 0) {
            progressBar.setMax(2);
            progressBar.setProgress(progressBar.getMax());
        } else {
            progressBar.setMax(leftScore + rightScore);
            progressBar.setProgress(leftScore);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        getRootView().setVisibility(visible ? View.VISIBLE : View.GONE);
        // The title appears only while the bar is visible and a topic is set; going through
        // setTopic also restores its marquee state.
        boolean showTopic = !TextUtils.isEmpty(topic) && visible;
        if (showTopic) {
            setTopic(topic);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public View getBarView() {
        return getRootView();
    }


    /**
     * Must run before onBarReset. Alpha 0 hides the bar while each slot moves one slot-width
     * off-screen, the left to the left and the right to the right.
     */
    public void prepareSlideIn() {
        getRootView().setAlpha(0);
        int deltaX = leftPlayer.getTotalWidth();
        leftPlayer.setTranslationX(-deltaX);//本来左边的view是放在屏幕内的，我们应该起始点在屏幕外
        rightPlayer.setTranslationX(deltaX);
    }

    @Override
    public void onBarReset() {
        // The bar fades in over 200 ms, and only after that do both slots slide back to their
        // layout positions.
        getRootView().animate()
                .setListener(new BaseAnimListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        leftPlayer.slideIn();
                        rightPlayer.slideIn();
                    }
                })
                .alpha(1).setDuration(200).start();
    }

    /**
     * Same as onBarReset with zero durations: the bar appears and the slots jump back at once.
     */
    public void animateInImmediately() {
        getRootView().animate()
                .setListener(new BaseAnimListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        leftPlayer.snapToOrigin();
                        rightPlayer.snapToOrigin();
                    }
                })
                .alpha(1).setDuration(0).start();
    }

    public void setPunishTextVisible(boolean visible) {
        if (visible) {
            punishPercentText.setVisibility(View.VISIBLE);
        } else {
            punishPercentText.setVisibility(View.GONE);
        }
    }

    public void setTopicText(String topic) {
        setTopic(topic);
    }

    public void setPunishPercent(int punishPercent) {
        // Zero or a negative percent hides the text; for example, 20 shows it with the value
        // formatted in.
        if (punishPercent > 0) {
            setPunishTextVisible(true);
            punishPercentText.setText(StringUtils.getString(R.string.link_pk_time_punish_percent, punishPercent));
        } else {
            setPunishTextVisible(false);
        }
    }

    public View getRecordLayout() {
        return recordLayout;
    }
}
