/*
 * Shows one timed buff-gift banner and keeps its state in step with gift messages and host sync
 * pulls. applyGift and applySyncPull route incoming data two ways: loadBuffGift starts the
 * countdown and inflates the stub on first use, and the update path only refreshes the end time,
 * ratio and sender list of a buff that is already active. Each timer tick calls isFinished, which
 * moves currentTime forward by one until it reaches totalEndTime; reset then clears every field so
 * the next gift takes the load path again. Subclasses supply getBuffType, which decides which buff
 * messages this view accepts.
 */
package com.bralefen.lashou.view.buff;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.TimeUtils;
import com.prinono.zego.bean.HostSyncPullBean;

public abstract class BuffGiftView extends LinearLayout implements BuffGiftTimer.onCountDownListener {
    BuffGiftManager manager;

    /**
     * Set true only at the end of loadBuffGift, after the stub views exist, and false only in
     * reset; it decides which branch applyGift takes.
     */
    private boolean active = false;
    ImageView giftImage;
    TextView senderNameView;
    /**
     * Shared with the sender dialog and its rows, which receive it through
     * BuffSenderDialogWrapper.
     */
    final BuffGiftTimer timer = new BuffGiftTimer();
    private long currentTime;
    private long totalEndTime;

    /**
     * Starts at 1.0 and returns to it on reset; updateRatio never stores a near-zero value.
     */
    private float buffRatio = 1.0f;

    private final ViewStub stub;
    private BuffResourceLoader resourceLoader;
    private final BuffSenderDialogWrapper senderDialog;

    public BuffGiftView(Context context) {
        this(context, null);
    }

    public BuffGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuffGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated at most once, in loadBuffGift; until then giftImage and senderNameView are
        // null.
        stub = new ViewStub(context, R.layout.buff_gift_view_internal);
        addView(stub);
        resourceLoader = new BuffResourceLoader(this);
        senderDialog = new BuffSenderDialogWrapper(this);
    }

    void setManager(BuffGiftManager manager) {
        this.manager = manager;
    }

    public abstract String getBuffType();

    public float getBuffRatio() {
        // A value within 1e-6 of zero reads as 1.0, so 0.0 gives 1.0 and 1.5 gives 1.5.
        return isNearZero(buffRatio - 0) ? 1.0f : buffRatio;
    }

    /**
     * Returns false for null input, a missing manager or a non-buff gift. The update path returns
     * whether the ratio changed, and the load path returns true.
     */
    public boolean applyGift(ChatGift chatGift, boolean isSyncPull, long totalEndTime) {
        if (chatGift == null || manager == null || !chatGift.mGiftBean.isBuffGift()) {
            return false;
        }

        GiftPropertyBean bp = chatGift.mGiftBean.relativeInfo.property;
        if (active || !matchesBuffType(bp.buff_type) || isBuffActive(bp.buff_type)) {
            LogManagerLite.getInstance().e("laofu: update buff timezone");
            if (!isBuffActive(bp.buff_type)) {
                return false;
            }

            syncTime(chatGift.time);
            boolean changed = updateRatio(bp.buff_ratio);
            if (isSyncPull) {
                if (totalEndTime < chatGift.time) {
                    return false;
                }
                // senderNameView is non-null here because active is only set after the stub is
                // inflated.
                senderNameView.setText(null != chatGift.mAuthorBean ? chatGift.mAuthorBean.getVerifiedName() : "");
                setTotalEndTime(totalEndTime, true);
            } else {
                // requestSenders(false) does nothing unless the sender dialog is open and not
                // showing an error, so this only refreshes a visible list.
                if (chatGift.buff_total_endtime != 0) {
                    setTotalEndTime(chatGift.buff_total_endtime, true);
                    //只请求列表，不显示
                    senderDialog.requestSenders(false);
                } else {
                    //只请求列表，不显示
                    senderDialog.requestSenders(false);
                }
            }

            return changed;
        } else {
            if (isSyncPull && totalEndTime <= chatGift.time) {
                LivingLog.log("laofu", "totalEndTime <= chatGift.time");
                return false;
            }
            loadBuffGift(chatGift, bp, isSyncPull, totalEndTime);
        }
        return true;
    }

    boolean isNearZero(float a) {
        return Math.abs(a) <= 1e-6f;
    }

    /**
     * A zero ratio is read as absent. Returns true only on a real change: with buffRatio 1.0,
     * ratio 2.0 gives true and a second 2.0 gives false.
     */
    private boolean updateRatio(float ratio) {
        if (!isNearZero(ratio - 0)) {
            LivingLog.log("laofu", " from syncpull buff ratio" + ratio);
            if (buffRatio != ratio) {
                buffRatio = ratio;
                return true;
            }
        }
        return false;
    }

    private void loadBuffGift(ChatGift chatGift, GiftPropertyBean bp, boolean isSyncPull, long totalEndTime) {
        LogManagerLite.getInstance().e("laofu: Buff礼物从无到有,应该加载Buff资源");

        syncTime(chatGift.time);
        if (isSyncPull) {
            setTotalEndTime(totalEndTime, true);
        } else if (chatGift.buff_total_endtime != 0) {
            setTotalEndTime(chatGift.buff_total_endtime, true);
        }

        // If the merged end time is not ahead of the current time, the method returns before the
        // timer starts or active is set.
        if (this.totalEndTime <= this.currentTime) {
            return;
        }
        LivingLog.log("laofu", " from syncpull " + isSyncPull + " buff ratio" + bp.buff_ratio);
        updateRatio(bp.buff_ratio);
        //只有在加载资源重启定时器
        timer.addPendingListener(this);
        timer.scheduleTick();

        // A ViewStub can be inflated only once, so later loads reuse the found views.
        if (giftImage == null || senderNameView == null) {
            View inflated = stub.inflate();
            giftImage = inflated.findViewById(R.id.buff_gift_image);
            senderNameView = inflated.findViewById(R.id.buff_gift_sender_name);
        }

        active = true;
        manager.updateVisibility(true);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if ((visibility == INVISIBLE || visibility == GONE) && senderDialog != null) {
            senderDialog.dismissDialog();
        }
    }

    /**
     * Applies only when the pull has an active_buff_info and its total_endtime is not earlier than
     * the stored one: with 500 stored, a pull ending at 400 returns false.
     */
    public boolean applySyncPull(HostSyncPullBean hostSyncPullBean) {
        if (hostSyncPullBean == null) {
            return false;
        }
        syncTime(hostSyncPullBean.time);
        if (hostSyncPullBean.msg != null && hostSyncPullBean.msg.buff_price != null) {
            final HostSyncPullBean.BuffPrice buffPrice = hostSyncPullBean.msg.buff_price;
            if (buffPrice.active_buff_info != null && buffPrice.total_endtime >= totalEndTime) {
                return applyGift(toChatGift(hostSyncPullBean), true, buffPrice.total_endtime);
            }
        }
        return false;
    }

    @NonNull
    public ChatGift toChatGift(HostSyncPullBean hostSyncPullBean) {
        final ChatGift chatGift = new ChatGift();
        final GiftBean giftBean = new GiftBean();
        final GiftRelativeInfo relativeInfo = new GiftRelativeInfo();
        final GiftPropertyBean property = new GiftPropertyBean();
        final GiftPropertyAndroid propertyAndroid = new GiftPropertyAndroid();
        final GiftPropertyEffect effect = new GiftPropertyEffect();
        final HostSyncPullBean.BuffPrice buffPrice = hostSyncPullBean.msg.buff_price;
        final AuchorBean active_buff_info = buffPrice.active_buff_info;

        effect.ver = buffPrice.ver;
        propertyAndroid.effect = effect;
        property.buff_type = buffPrice.buff_type;
        property.buff_ratio = buffPrice.buff_ratio;
        property.buff_time = buffPrice.buff_time;
        property.buff_effect = buffPrice.buff_effect;
        property.property_android = propertyAndroid;
        relativeInfo.property = property;
        giftBean.relativeInfo = relativeInfo;
        chatGift.mAuthorBean = active_buff_info;
        chatGift.mGiftBean = giftBean;
        chatGift.time = hostSyncPullBean.time;
        return chatGift;
    }

    /**
     * Puts the view back into its inactive state: it hides the view, stops the timer, cancels
     * pending loading and dismisses the dialog. Times go to zero so later syncTime and
     * setTotalEndTime calls start fresh.
     */
    public void reset() {
        setVisibility(GONE);
        timer.cancelTimer();
        resourceLoader.cancel();
        senderDialog.reset();
        buffRatio = 1.0f;
        active = false;
        totalEndTime = 0;
        currentTime = 0;
    }

    @Override
    public boolean isFinished() {
        if (currentTime++ >= totalEndTime) {
            reset();
            BuffGiftManager.getInstance().onBuffFinished();
        }
        return false;
    }

    long getCurrentTime() {
        return currentTime;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    long getTotalEndTime() {
        return totalEndTime;
    }

    public boolean isBuffActive(String buffType) {
        return matchesBuffType(buffType) && active;
    }

    public boolean isActive() {
        return active;
    }

    boolean matchesBuffType(String buffType) {
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(getBuffType(), buffType);
    }

    void syncTime(long time) {
        currentTime = TimeUtils.maxTimestamp(time, currentTime);
    }

    /**
     * overlap true keeps the later end, so 300 then 250 stays 300; false overwrites. Every call
     * here passes true.
     */
    void setTotalEndTime(long totalEndTime, boolean overlap) {
        this.totalEndTime = overlap ? Math.max(this.totalEndTime, totalEndTime) : totalEndTime;
    }

    /**
     * Only moves the time fields; it never activates the view.
     */
    void syncFromPull(HostSyncPullBean bean) {
        if (bean == null) {
            return;
        }
        syncTime(bean.time);
        if (bean.msg != null && bean.msg.buff_price != null) {
            setTotalEndTime(bean.msg.buff_price.total_endtime, true);
        }
    }

    /**
     * Does nothing until the stub is inflated or when the bean or its user is null.
     */
    public void showSenderName(BuffSenderBean bean) {
        if (senderNameView != null) {
            if (bean == null) {
                return;
            }
            if (bean.user != null) {
                senderNameView.setText(bean.user.getVerifiedName());
            }
        }
    }
}
