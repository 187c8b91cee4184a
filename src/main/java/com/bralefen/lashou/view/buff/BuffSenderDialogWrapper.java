/*
 * Owns the sender-list dialog for a BuffGiftView and fetches the sender list from the server. It
 * registers itself as the gift view's click listener, so a tap opens a new dialog and starts a
 * request. Calls with show false only refresh a dialog that is already open and not in error. On
 * success with a non-empty list, it syncs the view's time and end time and fills the dialog. On an
 * empty list, it resets the view, closes the dialog and shows a toast.
 */
package com.bralefen.lashou.view.buff;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

class BuffSenderDialogWrapper implements DialogInterface.OnDismissListener, View.OnClickListener {
    private BuffGiftSenderListDialog dialog;
    private BuffGiftView giftView;
    /**
     * Set when a request starts. It is cleared on response, failure, dismiss and reset; while set,
     * taps are ignored.
     */
    private boolean requesting;

    BuffSenderDialogWrapper(BuffGiftView giftView) {
        this.giftView = giftView;
        this.giftView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        requestSenders(true);
    }

    void requestSenders(final boolean show) {
        if (giftView == null || giftView.timer == null) {
            return;
        }

        if (show && requesting) {
            return;
        }

        // Silent refreshes need a showing dialog without an error, so they never create one.
        if (!show && (dialog == null || !dialog.isShowing() || dialog.isErrorShown())) {
            return;
        }

        requesting = true;
        if (show) {
            // The dialog gets the view's shared timer so its rows count down together with the
            // banner.
            dialog = new BuffGiftSenderListDialog(giftView, giftView.timer);
            dialog.setOnDismissListener(this);
            dialog.show();
        }

        ModelRequestListener<BuffSenderListBean> showSenderList = new ModelRequestListener<BuffSenderListBean>() {
            @Override
            public void onAsyncResponse(BuffSenderListBean buffSenderListBean) {

            }

            @Override
            public void onResponse(BuffSenderListBean buffSenderListBean) {
                handleSuccess(buffSenderListBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BuffSenderListBean buffSenderListBean) {
                handleFailure(error, errno, msg, buffSenderListBean);
            }

            public void handleSuccess(BuffSenderListBean buffSenderListBean) {
                requesting = false;
                // Responses that arrive after the dialog closed or the activity finished are
                // dropped, but requesting is still cleared first.
                if (isStale()) {
                    return;
                }

                if (buffSenderListBean != null && buffSenderListBean.list != null && !buffSenderListBean.list.isEmpty()) {

                    giftView.syncTime(buffSenderListBean.time);
                    giftView.setTotalEndTime(buffSenderListBean.total_endtime, true);
                    dialog.showSenders(buffSenderListBean);
                } else {
                    if (giftView != null) {
                        giftView.reset();
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getAppString(R.string.lashou_buff_time_end));
                }
            }

            public void handleFailure(HttpError error, int errno, String msg, BuffSenderListBean buffSenderListBean) {
                requesting = false;
                if (isStale()) {
                    return;
                }

                dialog.showError();
            }

            private boolean isStale() {
                // The view's context is cast to Activity, so the view is expected to live directly
                // in an Activity.
                if ((giftView == null) || (dialog == null || !dialog.isShowing())) {
                    return true;
                }

                Activity activity = (Activity) giftView.getContext();
                return activity == null || activity.isFinishing();
            }
        };

        // The sender list is requested for the manager's sender id and this view's buff type, with
        // start "0" and length "100000" posted as fixed values.
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.J, params);
        SecurityPostModelRequest buffSenderList = new SecurityPostModelRequest<>(url, showSenderList);
        buffSenderList.addPostParameter("host_uid", (Object) BuffGiftManager.getInstance().getSenderId());
        buffSenderList.addPostParameter("buff_type", (Object) giftView.getBuffType());
        buffSenderList.addPostParameter("start", (Object) "0");
        buffSenderList.addPostParameter("length", (Object) "100000");
        HttpClient.addRequest(buffSenderList);
    }

    /**
     * Drops the reference only when the dialog was showing; otherwise onDismiss is what clears it.
     */
    void reset() {
        requesting = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        requesting = false;
        this.dialog = null;
    }

    /**
     * Keeps the reference; onDismiss clears it once the dialog closes.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
