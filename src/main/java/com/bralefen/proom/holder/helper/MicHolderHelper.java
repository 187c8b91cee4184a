/*
 * Shows the boss-seat dialog and runs a one-second countdown whose remaining seconds go to both
 * the click listener and the dialog. showBossDialog, updateBossInfo and a successful
 * requestBossInfo each start or stop that timer from server data, and starting cancels any
 * previous timer first. The destroyed flag set by release makes later calls, timer ticks and
 * network replies do nothing. setClickListener should come before the first showBossDialog,
 * because the dialog receives the listener only when it is created.
 */
package com.bralefen.proom.holder.helper;

import android.content.Context;
import android.os.CountDownTimer;

import com.bralefen.bean.chat.BossSeatUserInfoBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.bean.BigBossBean;
import com.bralefen.proom.dialog.BossSeatDialog;
import com.bralefen.utils.LivingLog;
import com.bralefen.yuewan.net.HttpNetHelper;

public class MicHolderHelper {

    private CountDownTimer countDownTimer;
    private BossSeatDialog bossDialog;
    private BossSeatDialog.OnClickListener clickListener;
    private Context context;
    private boolean destroyed;

    public MicHolderHelper(Context context) {
        this.context = context;
    }

    public void showBossDialog(String bossId, BossSeatUserInfoBean data, final int min) {
        if (destroyed) return;
        // The dialog is created lazily with the constructor's context and reused on later calls.
        if (bossDialog == null && context != null) {
            bossDialog = new BossSeatDialog(context, clickListener);
        }
        bossDialog.setData(bossId, min, data);
        // With null data the dialog still shows, but the countdown is reset to 0 instead of
        // running.
        if (data != null) {
            startCountDown(min);
        } else {
            stopCountDown();
        }
        bossDialog.show();
    }

    public void setClickListener(BossSeatDialog.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 开始计时
     *
     * @param min 剩余时间(s)
     */
    public void startCountDown(final int min) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (destroyed) return;
        // min is in seconds, so 30 gives a 30000 ms timer that ticks every 1000 ms.
        countDownTimer = new CountDownTimer(min * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (destroyed) return;
                // Truncates to whole seconds: 29999 ms left reports 29.
                int time = (int) (millisUntilFinished / 1000);
                if (clickListener != null) {
                    clickListener.onCountDown(time);
                }
                if (bossDialog != null) {
                    bossDialog.updateCountDown(time);
                }
            }

            @Override
            public void onFinish() {
                if (destroyed) return;
                if (clickListener != null) {
                    clickListener.onCountDown(0);
                }
                if (bossDialog != null) {
                    bossDialog.updateCountDown(0);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * 停止计时并重置为0
     */
    public void stopCountDown() {
        // Unlike startCountDown this ignores destroyed, so release still pushes a final 0 to the
        // listener before clearing it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (clickListener != null) {
            clickListener.onCountDown(0);
        }
        if (bossDialog != null) {
            bossDialog.updateCountDown(0);
        }
    }

    /**
     * 更新数据
     */
    public void updateBossInfo(BossSeatUserInfoBean data) {
        if (destroyed) return;
        if (bossDialog != null && bossDialog.isShowing()) {
            // Only an open dialog is refreshed, with an empty id and -1 passed in place of the
            // boss id and minutes.
            bossDialog.setData("", -1, data);
        }
        // A count_down of 0 or less stops the timer and reports 0.
        if (data != null && data.getCount_down() > 0) {
            startCountDown(data.getCount_down());
        } else {
            stopCountDown();
        }
    }


    /**
     * 获取BossInfo
     */
    public void requestBossInfo(String kuid, final OnBossInfoListener listener) {
        HttpNetHelper.bigBossInfo(kuid, new ModelRequestListener<BigBossBean>() {
            @Override
            public void onAsyncResponse(BigBossBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BigBossBean response) {
                // A failure only logs; the listener is not called.
                LivingLog.logWarn("", "");
            }

            @Override
            public void onResponse(BigBossBean response) {
                if (destroyed) return;
                // Starts the countdown from the info, then notifies the listener even when the
                // response or its info is null.
                if (response != null && response.getInfo() != null) {
                    startCountDown(response.getInfo().getCount_down());
                }

                if (listener != null) {
                    listener.onGetBossInfoSuccess(response);
                }
            }
        });
    }

    /**
     * 释放资源
     */
    public void release() {
        // destroyed is set first so ticks already queued do nothing; the dialog is dropped before
        // stopCountDown, so only the listener gets the final 0.
        destroyed = true;
        if (bossDialog != null) {
            bossDialog.dismiss();
            bossDialog = null;
        }
        stopCountDown();
        if (countDownTimer != null) {
            countDownTimer = null;
        }
        clickListener = null;
        context = null;
    }


    /**
     * 获取bossInfo
     */
    public interface OnBossInfoListener {
        void onGetBossInfoSuccess(BigBossBean data);
    }


}
