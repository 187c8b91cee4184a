/*
 * Requests the current user's administrator list and turns the result into an
 * AreaControllerStateBean of type TYPE_NUMBER posted on the event bus. requestAreaControllers
 * sends the request with userid as a GET parameter. A non-empty response posts the list size; an
 * empty or null list, or any failure, posts 0. The single instance shares one listener across all
 * requests.
 */
package com.bralefen.live.areacontroller;

import android.text.TextUtils;

import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

public class AreaControllerManager {

    private static AreaControllerManager instance;

    private AreaControllerManager() {

    }

    /**
     * Double-checked creation: only a caller that still finds instance null while holding the
     * class lock builds it.
     */
    public static AreaControllerManager getInstance() {
        if (instance == null) {
            synchronized (AreaControllerManager.class) {
                if (instance == null) {
                    instance = new AreaControllerManager();
                }
            }
        }
        return instance;
    }

    private ModelRequestListener<AreaControllerListBean> listListener = new ModelRequestListener<AreaControllerListBean>() {

        @Override
        public void onAsyncResponse(AreaControllerListBean bean) {
            onAsyncListLoaded(bean);
        }

        @Override
        public void onFailure(HttpError error, int errno, String msg, AreaControllerListBean bean) {
            onListFailed(error, errno, msg, bean);
        }

        @Override
        public void onResponse(AreaControllerListBean bean) {
            onListLoaded(bean);
        }

        // A response with three entries posts number 3; a null bean or an empty list is treated
        // like a failure and posts 0.
        public void onListLoaded(AreaControllerListBean bean) {
            if (bean != null && bean != null && bean.list != null && bean.list.size() > 0) {
                AreaControllerStateBean stateBean = new AreaControllerStateBean();
                stateBean.type = AreaControllerStateBean.TYPE_NUMBER;
                stateBean.number = bean.list.size();
                EventBusManager.getInstance().getBus().post(stateBean);
            } else {
                onListFailed(null, -1, "", null);
            }
        }

        public void onListFailed(HttpError error, int errno, String msg, AreaControllerListBean bean) {
            if (!TextUtils.isEmpty(msg)) {
                LivingLog.e("ywl", msg);
            }
            AreaControllerStateBean stateBean = new AreaControllerStateBean();
            stateBean.type = AreaControllerStateBean.TYPE_NUMBER;
            stateBean.number = 0;
            EventBusManager.getInstance().getBus().post(stateBean);
        }

        // Async delivery posts nothing; events come only from onResponse and onFailure.
        public void onAsyncListLoaded(AreaControllerListBean bean) {
        }

    };

    public void requestAreaControllers() {
        ModelRequest request = new ModelRequest(HttpConstant.AreaController.LIST, listListener);
        request.addGetParameter("userid", UserUtils.getUserId());
        HttpClient.addRequest(request);
    }

}
