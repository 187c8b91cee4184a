/*
 * Claims the sun reward for one task. A non-null reply gets the requested task name, its
 * sun_balance is stored in WalletManager for the current user, and the reply is posted on the
 * event bus, where the task dialog refreshes its balance and list. On failure it shows the server
 * message as a toast, or a network string when the message is empty. Nothing is posted on failure.
 */
package com.bralefen.sunshine;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.sunshine.bean.SunShineTaskBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;

/**
 * 太阳任务控制类
 */
public class SunShineTaskManager {

    private static final String logTag = "SunShineTaskManager";
    private static volatile SunShineTaskManager instance;

    private SunShineTaskManager() {

    }

    /**
     * Creates the shared instance on first call; the class holds no other state.
     */
    public static SunShineTaskManager getInstance() {
        if (instance == null) {
            synchronized (SunShineTaskManager.class) {
                instance = new SunShineTaskManager();
            }
        }
        return instance;
    }

    /**
     * 领取任务奖励的太阳
     */

    public void receiveReward(final String name, String taskId, String category) {
        ModelRequestListener listener = new ModelRequestListener<SunShineTaskBean>() {

            public void onAsyncResponse(SunShineTaskBean result) {

            }

            @Override
            public void onResponse(SunShineTaskBean result) {
                LivingLog.d("http", "onResponse-" + result);
                LogManager.getInstance().e("SunShineTaskManager------/task/receiveSun--onResponse=" + result);
                if (result != null) {
                    // The name passed in is copied onto the reply, since only taskid and category
                    // are sent with the request.
                    result.name = name;
                    // The balance is stored before the post so subscribers reading WalletManager
                    // see the new value.
                    WalletManager.setSunBalance(
                            UserUtils.getUserId(),
                            result.sun_balance);
                    EventBusManager.getInstance().getEventBus().post(result);
                }
            }

            @Override
            public void onFailure(HttpError error, int errCode, String msg,
                                  SunShineTaskBean result) {
                LivingLog.d("http", "onFailure-" + result);
                LogManager.getInstance().e("SunShineTaskManager------/task/receiveSun--onFailure=" + result);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(),
                            R.string.network_disabled);
                }
            }
        };
        // Only taskid and category go out as parameters; the reply is handled by the listener
        // above.
        ModelRequest request = new ModelRequest(0, HttpConstant.TASK.RECEIVE_SUN, listener);
        request.addParameter("taskid", taskId);
        request.addParameter("category", category);
        LivingLog.d("http", "taskid=" + taskId + ",category=" + category);
        LogManager.getInstance().e("SunShineTaskManager------/task/receiveSun--taskid=" + taskId + ",category=" + category);
        HttpClient.addRequest(request);
    }

}
