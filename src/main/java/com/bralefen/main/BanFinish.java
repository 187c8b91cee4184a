/*
 * Holds one process-wide ban listener behind a weak reference, so registering it never keeps the
 * listener alive. notifyBanned logs the event and calls the listener, and clearCallBack removes it
 * only for the caller that registered it.
 */
package com.bralefen.main;

import com.engine.logfile.LogManagerLite;

import java.lang.ref.WeakReference;

public class BanFinish {

    public interface BanFinishCallBack {
        void onBanFinish();
    }

    private static WeakReference<BanFinishCallBack> callbackRef;

    /**
     * 设置回调
     */
    public static void setCallBack(BanFinishCallBack callback) {
        if (callback == null) {
            return;
        }
        // A new registration replaces any earlier one.
        callbackRef = new WeakReference<BanFinish.BanFinishCallBack>(callback);
    }

    /**
     * 通知封禁
     */
    public static void notifyBanned() {
        // Does nothing when no listener was set or it has already been garbage collected.
        if (callbackRef == null || callbackRef.get() == null) {
            return;
        }
        LogManagerLite.getInstance().e( "主播被封禁,调用/live/stop接口");
        callbackRef.get().onBanFinish();
    }

    /**
     * 清空回调
     */
    public static boolean clearCallBack(BanFinishCallBack callback) {
        // Only the callback that is currently registered can clear the registration.
        if (callback == null || callbackRef == null || callbackRef.get() != callback) {
            return false;
        }
        callbackRef = null;
        return true;
    }

}
